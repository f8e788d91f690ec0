/*
 * Builds the schema with CreateTables first, then uses the DAOs of the ServerDao singleton to
 * write a Company and a Licence that refers to it, and reads the licence back by id. Creating one
 * AddAccount and expecting a count of exactly 1 relies on that table being empty after
 * CreateTables.
 */
package sydaria.crmdao.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sydaria.freshapdao.model.AddAccount;
import sydaria.freshapdao.model.Company;
import sydaria.freshapdao.model.CreateTables;
import sydaria.freshapdao.model.Licence;

public class ServerDaoTest {

	@Test
	public void licenceDaoWritesAndReadsRowWithItsCompany() throws Exception {
		CreateTables.main(new String[0]);
		ServerDao sd = ServerDao.getInstance();
		Company company = new Company();
		// The company is created before the licence so getId has a value to give the licence.
		sd.getFapCompanyDao().create(company);
		Licence licence = new Licence();
		licence.setLicenceCode("LIC-1");
		licence.setCompanyId(company.getId());
		sd.getXLicenceDao().create(licence);

		Licence read = sd.getXLicenceDao().queryForId((long) licence.getId());
		assertEquals("LIC-1", read.getLicenceCode());
		assertEquals(company.getId(), read.getCompanyId());

		AddAccount account = new AddAccount();
		sd.getFapAddAccountDao().create(account);
		assertEquals(1, sd.getFapAddAccountDao().countOf());
	}
}

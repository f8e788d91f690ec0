/*
 * Drops and recreates the table of every model class listed in main, discarding existing rows;
 * main fetches a connection source from the ServerDao singleton into the static conn, then
 * doCreate prints each class name with whether its rebuild succeeded.
 */
package sydaria.freshapdao.model;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import sydaria.crmdao.model.ServerDao;

public class CreateTables {

	/**
	 * Must be set by main before any doCreate call, since createTable reads it.
	 */
	static ConnectionSource conn = null;
	
	static boolean createTable(Class c) {
		boolean ret = true;
		try {
			  // ignoreErrors true lets a missing table pass; any other failure is caught and
			  // returned as false, so later classes still run.
			  TableUtils.dropTable(conn, c, true);
			  TableUtils.createTableIfNotExists(conn, c);
		} catch (Exception ex) {
			ret = false;
			ex.printStackTrace();
		}
		return ret;
	}
	
	static void doCreate(Class cc) {
		System.out.println(cc.getSimpleName()+" : "+createTable(cc));
	}
	
	public static void main(String[] args) {
		System.setProperty("com.j256.ormlite.logger.type", "LOCAL");
		System.setProperty("com.j256.ormlite.logger.level", "ERROR");
		ServerDao sdao = ServerDao.getInstance();
		try {
			conn = sdao.getConnectionSource();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		doCreate(ActionLog.class);
		doCreate(AddAccount.class);
		doCreate(Application.class);
		doCreate(Code.class);
		doCreate(Company.class);
		doCreate(Country.class);
		doCreate(Device.class);		
		doCreate(DevicePosIdent.class);
		doCreate(Language.class);	
		doCreate(Licence.class);	
		doCreate(LicenceMsg.class);
		doCreate(Market.class);	
		doCreate(PreparedMsg.class);
		doCreate(Product.class);	
		doCreate(ProductDefApp.class);	
		doCreate(ProductDefService.class);	
		doCreate(ProductDescription.class);
		doCreate(Service.class);
		doCreate(ServiceDescription.class);	
		doCreate(Session.class);	
		doCreate(SessionData.class);			
		doCreate(SMS.class);
	}

}

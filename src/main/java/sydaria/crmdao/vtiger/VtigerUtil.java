/*
 * Static helpers that read and write the CRM tables and the licensing tables through the DAOs held
 * by ServerDao and FapDao. They use ORMLite's query-by-example (queryForMatching and
 * queryForMatchingArgs), query and update builders, and raw SQL whose rows come back as String
 * arrays read by position. Many methods catch their own exceptions and report failure as false,
 * null, an empty string or an empty list, logging or printing the error instead of throwing.
 * Account, device and service contract creation share one flow: getNewCrmEntityIndex gives the
 * next id, createNewEntityEntry writes the entity row under it, the module rows follow, and the
 * sequence is written back. If any step fails after the entity row exists, a private delete helper
 * removes every row under that id. The static locale field decides which localized product and
 * service rows the raw product and service queries return.
 */
package sydaria.crmdao.vtiger;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sydaria.freshap.server.util.Log;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import sydaria.crmdao.model.Account;
import sydaria.crmdao.model.AccountBillads;
import sydaria.crmdao.model.AccountExtra;
import sydaria.crmdao.model.BusinessType;
import sydaria.crmdao.model.CompanyInfoWsData;
import sydaria.crmdao.model.CrmEntity;
import sydaria.crmdao.model.CrmEntitySeq;
import sydaria.crmdao.model.DeviceExtra;
import sydaria.crmdao.model.DeviceOLD;
import sydaria.crmdao.model.ProductCurrencyRel;
import sydaria.crmdao.model.ProductExtra;
import sydaria.crmdao.model.ProductLocal;
import sydaria.crmdao.model.ProductOLD;
import sydaria.crmdao.model.ProductTaxRel;
import sydaria.crmdao.model.ServerDao;
import sydaria.crmdao.model.ServiceContract;
import sydaria.crmdao.model.ServiceContractExtra;
import sydaria.crmdao.model.ServiceExtra;
import sydaria.crmdao.model.ServiceLocal;
import sydaria.crmdao.model.ServiceOLD;
import sydaria.crmdao.util.ServerConfig;
import sydaria.crmdao.vtiger.dto.AccountDTO;
import sydaria.crmdao.vtiger.dto.DeviceDTO;
import sydaria.crmdao.vtiger.dto.MainBusinesTypeDTO;
import sydaria.crmdao.vtiger.dto.ProductDTO;
import sydaria.crmdao.vtiger.dto.ServiceContractDTO;
import sydaria.crmdao.vtiger.dto.ServiceDTO;
import sydaria.crmdao.vtiger.dto.SessionDTO;
import sydaria.freshapdao.model.ActionLog;
import sydaria.freshapdao.model.Application;
import sydaria.freshapdao.model.Code;
import sydaria.freshapdao.model.Company;
import sydaria.freshapdao.model.Device;
import sydaria.freshapdao.model.DevicePosIdent;
import sydaria.freshapdao.model.FapDao;
import sydaria.freshapdao.model.Language;
import sydaria.freshapdao.model.Licence;
import sydaria.freshapdao.model.LicenceMsg;
import sydaria.freshapdao.model.Market;
import sydaria.freshapdao.model.PreparedMsg;
import sydaria.freshapdao.model.Product;
import sydaria.freshapdao.model.ProductDefApp;
import sydaria.freshapdao.model.ProductDescription;
import sydaria.freshapdao.model.SMS;
import sydaria.freshapdao.model.Service;
import sydaria.freshapdao.model.ServiceDescription;
import sydaria.freshapdao.model.Session;
import sydaria.freshapdao.model.SessionData;

public class VtigerUtil {

	
	/**
	 * Shared by string2date and date2string. The pattern has no time part, so a parsed Date falls
	 * at midnight in the JVM's default time zone, and formatting drops any time of day.
	 */
	static DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Parses s with the shared pattern. A null s, or text that does not begin with a
	 * year-month-day date, makes parse throw; the exception is swallowed, so the caller gets null
	 * and no log entry.
	 */
	static Date string2date(String s){
		Date d = null;
		
		try{
			d = format.parse(s);
		}catch( Exception x ){
		}
		
		return d;
	}
	
	/**
	 * Formats d as year-month-day. A null d makes format throw; the exception is swallowed and
	 * null is returned, so null in gives null out.
	 */
	static String date2string(Date d){
		String s = null;
		
		try{
			s = format.format(d);
		}catch( Exception x ){
		}
		
		return s;
	}
	
	public void xtest(){
	}  
	
	/**
	 * Updates the device row by its id. The count of changed rows that ORMLite returns is ignored,
	 * so a device whose id no longer exists still gives true; only an exception gives false, and
	 * its message is logged.
	 */
	public static boolean updateDevice( Device device ) {
		boolean retVal = true;
		try {
			ServerDao.getInstance().getXDeviceDao().update(device);
		} catch (Exception e) {
			retVal = false;
			Log.set(VtigerUtil.class.getSimpleName(), "updateDevice()  ERROR: "+e.getMessage());
		}
		return retVal;
	}
	
	/**
	 * Same contract as updateDevice, but for a licence row: true unless update throws, with the
	 * error message sent to Log.
	 */
	public static boolean updateXLicence( Licence licence ) {
		boolean retVal = true;
		try {
			ServerDao.getInstance().getXLicenceDao().update(licence);
		} catch (Exception e) {
			retVal = false;
			Log.set(VtigerUtil.class.getSimpleName(), "updateXLicence()  ERROR: "+e.getMessage());
		}		
		return retVal;				
	}
	
	
	/**
	 * Catches every Exception, not only SQLException, and prints the stack trace to standard error
	 * instead of going through Log.
	 */
	public static boolean updateSMS( SMS sms ) {
		
		boolean retVal = true;
		
		try {
			ServerDao.getInstance().getSMSDao().update(sms);
		} catch (Exception ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;			
	}
	
	/**
	 * Only SQLException is caught here. Any other runtime exception raised by create, for example
	 * one from a null argument, leaves the method instead of turning into false.
	 */
	public static boolean createSMS( SMS sms ) {

		boolean retVal = true;
		
		try {
			ServerDao.getInstance().getSMSDao().create(sms);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;			
	}	
	
	
	/**
	 * Stores a licence message row through the licence message DAO. Only an SQLException is turned
	 * into false, after its stack trace is printed.
	 */
	public static boolean createFreshApMsg( LicenceMsg sms ) {


		boolean retVal = true;
		
		try {
			ServerDao.getInstance().getLicenceMsgDao().create(sms);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;					
	}
	
	/**
	 * Deletes by the company's id without first checking that the row exists, and swallows any
	 * exception without logging it. deleteXCompany is the variant that checks existence first and
	 * logs failures.
	 */
	public static boolean deleteCompany( Company xcompany ){
		boolean retVal = false;
		try {
			ServerDao.getInstance().getXCompanyDao().delete( xcompany );
			retVal = true;
		} catch (Exception e) {
		}
		return retVal;
	}
	
	/**
	 * Writes every field of the company back by id. An exception gives false and a log entry; a
	 * missing row is not detected, because the returned row count is ignored.
	 */
	public static boolean updateXCompany( Company xcompany ){
		boolean retVal = true;
		try {
			ServerDao.getInstance().getXCompanyDao().update( xcompany );
		} catch (Exception e) {
			retVal = false;
			Log.set(VtigerUtil.class.getSimpleName(), "updateXCompany()  ERROR: "+e.getMessage());
		}
		return retVal;
	}	
	
	/**
	 * Inserts a new company row. An SQLException gives false plus a printed stack trace; other
	 * exceptions propagate to the caller.
	 */
	public static boolean createXCompany( Company xcompany ){		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;
		
		try {
			sd.getXCompanyDao().create(xcompany);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;		
		
	}
	
	/**
	 * Inserts one action log row; same rule as the other create helpers: only SQLException is
	 * mapped to false.
	 */
	public static boolean createActionLog( ActionLog actionLog ){		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;
		
		try {
			sd.getActionLogDao().create(actionLog);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;		
		
	}	
	
	/**
	 * Inserts one device row into the device table reached through getXDeviceDao; an SQLException
	 * gives false.
	 */
	public static boolean createXDevice( Device xdevice ){		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;
		
		try {
			sd.getXDeviceDao().create(xdevice);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;				
	}
	
	/**
	 * Inserts the product through getXProductDao. The ProductDTO built on the first line plays no
	 * part in the insert.
	 */
	public static boolean createXProduct( Product xproduct ){		
		ServerDao sd = ServerDao.getInstance();	
		ProductDTO pdto = new ProductDTO();
		boolean retVal = true;
		
		try {
			sd.getXProductDao().create(xproduct);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;				
	}	
	
	/**
	 * Inserts one service row; only an SQLException is turned into false.
	 */
	public static boolean createXService( Service xservice ){		
		ServerDao sd = ServerDao.getInstance();	
		
		boolean retVal = true;

		try {
			sd.getXServiceDao().create(xservice);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		
		return retVal;				
	}	
	
	/**
	 * Inserts one licence row; an SQLException gives false after its stack trace is printed.
	 */
	public static boolean createXLicence( Licence xlicence ){		
		ServerDao sd = ServerDao.getInstance();	

		boolean retVal = true;

		try {
			sd.getXLicenceDao().create(xlicence);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}	
		return retVal;				
	}	
	
	/**
	 * Language code read by getProducts, getProductById and getServiceById to choose localized
	 * name and description rows. It is static, so a setLocale call changes it for every caller in
	 * the JVM, including requests running at the same time.
	 */
	private static String locale = "hr";
	/**
	 * Read once from the server configuration when the class is loaded. getProductImagePath puts
	 * it in front of every image path it builds.
	 */
	public static final String VTIGER_URL = ServerConfig.getProperty("vtiger.url");
	
	/**
	 * @return the locale
	 */
	public static String getLocale() {
		return locale;
	}
	
	/**
	 * @param locale the locale to set
	 */
	public static void setLocale(String locale) {
		VtigerUtil.locale = locale;
	}
	
	
	/**
	 * Picks the next id as the highest crmid plus one: the builder sorts crmid descending and
	 * limits the result to one row, so a stored maximum of 120 gives 121, and an empty table gives
	 * 1. It neither reads nor advances the sequence table that getNewCrmEntityIndex uses. Creator,
	 * owner and modifier are all 1, both timestamps are now, and the type and the label are the
	 * module name. Any SQLException returns null.
	 */
	public static CrmEntity getNewCrmEntity( String moduleName ){		
		
		CrmEntity crmentity = null;
		int crmid = 1;
		
		Dao<CrmEntity, Long> dao = ServerDao.getInstance().getCrmEntityDao();
		
		QueryBuilder<CrmEntity, Long> qBuilder = dao.queryBuilder();
		
		qBuilder.orderBy("crmid", false);
		// One row is enough because the descending order puts the largest crmid first.
		qBuilder.limit(new Long(1));		
		
		try {
			List<CrmEntity> list = qBuilder.query();
			
			if( list != null && !list.isEmpty() ){
				crmentity = list.get(0);
				crmid = crmentity.getId().intValue() + 1;
			} 
			
			// The fetched row is used only for its id. A fresh object is built so that the insert
			// below does not carry over the fetched row's other fields.
			crmentity = new CrmEntity();
			crmentity.setId( new Integer(crmid) ); 
			
			System.out.println("======================================");
			System.out.println("getNewCrmEntity :: crmid: "+crmid);
			System.out.println("======================================");
			
			int adminId = 1;
			Date date = new Date();
			
			crmentity.setId(crmid);
		
			crmentity.setSmcreatorId(adminId);
			crmentity.setSmownerId(adminId);
			crmentity.setModifiedBy(adminId);
			crmentity.setSetType( moduleName );
			crmentity.setLabel(moduleName);
			
			crmentity.setCreatedTime(date);
			crmentity.setModifiedTime(date);
	
			
			// If another insert took the same id after the query ran, this create throws and the
			// method returns null, so callers must treat null as "no entity".
			ServerDao.getInstance().getCrmEntityDao().create(crmentity);
		} catch (SQLException e) {
			crmentity = null;
			e.printStackTrace();
		}

		return crmentity;				
	}	
	
	/**
	 * Creates a product under a new entity id. It writes the product row, its extra row, two
	 * currency rows, a tax row, and Croatian and English localized rows, all keyed by that id and
	 * inserted in that order. It returns false when no entity could be created or when an insert
	 * throws SQLException. Rows written before the failing insert stay in place, as does the
	 * entity row, because nothing here deletes them.
	 */
	public static boolean createProduct( ProductDTO xproduct , String HRname , String HRdescription , String ENname , String ENdescription ){
		
		boolean retVal = true;
		
		CrmEntity crmentity = getNewCrmEntity("Product by ALEX");
		
		if( crmentity != null ){
			
			int id = crmentity.getId();
			
			System.out.println();
			System.out.println( "createProduct :: "+id );
			System.out.println();
			
			try {
				
				ServerDao sd = ServerDao.getInstance();
				
				String apkPath = xproduct.getApkPath();
				// Every product created through this path is stored with the old-POS flag "1",
				// whatever the DTO holds.
				String oldPosApplication = "1";
				String version = xproduct.getVersion();
				String packageName = xproduct.getPackageName();
				String curr = xproduct.getCurrency();
				Double price = xproduct.getPrice();
				String category = xproduct.getCategory();		
				String imageName = xproduct.getImageName();
				Boolean active = (Boolean) xproduct.getActive();
				String product_no = xproduct.getProductNo();
				
				ProductOLD product = new ProductOLD();
				
				product.setId( id );
				// The later setActive(active) call replaces this true, so the DTO's active value
				// decides what is stored.
				product.setActive( true );
				product.setName( HRname );
				product.setPrice( price );
				product.setCategory( category );
				product.setImageName( imageName );
				product.setActive( active );
				product.setProduct_no(product_no);
				
				ProductExtra productExtra = new ProductExtra();
				
				productExtra.setId( id );
				productExtra.setApkPath( apkPath );
				productExtra.setDescription( HRdescription );
				productExtra.setOldPosApplication( oldPosApplication );
				productExtra.setVersion( version );
				productExtra.setPackageName( packageName );

				// Unboxing a null price throws NullPointerException. That is not an SQLException,
				// so it leaves the method instead of returning false.
				double priceHRK  = (double) price;
				// The price divided by 7.5, so a price of 75.0 gives 10.0 here.
				double priceEUR = (double) price/7.5;
				
				// Currency 1 stores the price unchanged as both its actual and converted value.
				// Currency 2 keeps the same actual price but the divided converted price, so 75.0
				// gives 75.0 and 10.0. Both values are cast to float before storage.
				ProductCurrencyRel productCurrencyRelHR = new ProductCurrencyRel( id );
				productCurrencyRelHR.setCurrencyid( 1 );
				productCurrencyRelHR.setActual_price( (float) priceHRK );
				productCurrencyRelHR.setConverted_price( (float) priceHRK );
				
				ProductCurrencyRel productCurrencyRelEN = new ProductCurrencyRel( id );
				productCurrencyRelEN.setCurrencyid( 2 );
				productCurrencyRelEN.setActual_price( (float) priceHRK );
				productCurrencyRelEN.setConverted_price( (float) priceEUR );
				
				// The tax row carries only the id.
				ProductTaxRel productTaxRel = new ProductTaxRel( id );
				
				ProductLocal productLocalHR = new ProductLocal( id );
				productLocalHR.setLanguage("hr");
				productLocalHR.setDescription( HRdescription );
				productLocalHR.setName( HRname );
				
				ProductLocal productLocalEN = new ProductLocal( id );
				productLocalEN.setLanguage("en");
				productLocalEN.setDescription( ENdescription );
				productLocalEN.setName( ENname );			
				
				// The product row goes first. If it fails, the extra, currency, tax and localized
				// rows are not written, so no rows point at a missing product.
				sd.getProductDao().create( product );
				sd.getProductExtraDao().create( productExtra );
				sd.getProductCurrencyRelDao().create( productCurrencyRelHR );
				sd.getProductCurrencyRelDao().create( productCurrencyRelEN );
				sd.getProductTaxRelDao().create( productTaxRel );
				sd.getProductLocalDao().create( productLocalHR );
				sd.getProductLocalDao().create( productLocalEN );
				
			} catch (SQLException ex) {
				retVal = false;
				ex.printStackTrace();
			}
		}else{
			retVal = false;
		}
		
		return retVal;						
	}
	
	/**
	 * Creates a service under a new entity id: the service row, its extra row, and Croatian and
	 * English localized rows, all keyed by that id. It returns false when no entity could be made
	 * or an insert throws SQLException. Rows already inserted are left in place.
	 */
	public static boolean createService( ServiceDTO xservice , String HRname , String HRdescription , String ENname , String ENdescription ){
		
		boolean retVal = true;
		
		CrmEntity crmentity = getNewCrmEntity("Service by ALEX");
		
		if( crmentity != null ){
			
			int id = crmentity.getId();
			
			System.out.println();
			System.out.println( "createProduct :: "+id );
			System.out.println();
			
			try {
	
				String serviceNo = xservice.getServiceNo(); 
				Double price = xservice.getPrice();
				String category = xservice.getCategory();
				// Services from this path are always stored active; the DTO's active value is not
				// read.
				Boolean active = true;
				
				ServerDao sd = ServerDao.getInstance();
				
				ServiceOLD service = new ServiceOLD();
				
				service.setId( id );
				service.setName( HRname );
				service.setPrice( price );
				service.setCategory( category );
				service.setActive( active );
				service.setServiceNo(serviceNo);
				
				ServiceExtra serviceExtra = new ServiceExtra();
				
				// The extra row's custom field is stored as an empty string rather than left null.
				serviceExtra.setCf_931("");
				serviceExtra.setId( id );
				
				ServiceLocal serviceLocalHR = new ServiceLocal( id );
				serviceLocalHR.setName(HRname);
				serviceLocalHR.setDescription( HRdescription );
				serviceLocalHR.setLanguage( "hr" );
				
				ServiceLocal serviceLocalEN = new ServiceLocal( id );
				serviceLocalEN.setName(ENname);
				serviceLocalEN.setDescription( ENdescription );
				serviceLocalEN.setLanguage( "en" );
				
				sd.getServiceDao().create( service );
				sd.getServiceExtraDao().create( serviceExtra );
				sd.getServiceLocalDao().create( serviceLocalHR );
				sd.getServiceLocalDao().create( serviceLocalEN );
				
			} catch (SQLException ex) {
				retVal = false;
				ex.printStackTrace();
			}
		}else{
			retVal = false;
		}
		
		return retVal;							
		
	}
	
    /**
     * Creates the crm entity, then the billing, account and extra rows, all keyed by the same
     * index, and advances the sequence. Each insert is tried on its own; any failure clears
     * success, and once the entity was written deleteAccount then removes whatever rows exist
     * under that index. The DTO gets the index even on failure, so its id can be -1.
     */
    public static boolean createAccount(AccountDTO paramAccount){
    	
        boolean success = true;
        boolean entityCreated = false;
        
        Log.set(VtigerUtil.class.getSimpleName(), "createAccount()  accountName: "+paramAccount.getCompanyName());
        
        // Gives -1 when the sequence table is empty or unreadable. The check below then skips
        // every insert, no entity is created, and the DTO receives -1 as its id.
        int lastIndex = VtigerUtil.getNewCrmEntityIndex();
        
        Log.set(VtigerUtil.class.getSimpleName(), "lastIndex: "+lastIndex);
        
        if( lastIndex > 0 ){
        	
			try {
				
				// A failed entity insert, for example because the id is already taken, leaves
				// entityCreated false. The rollback below then does not run, so rows that already
				// belong to that id stay untouched.
				entityCreated = createNewEntityEntry("Accounts", paramAccount.getCompanyName(), lastIndex);
				
				if( true == entityCreated ){
					
					AccountBillads accountBillads = new AccountBillads();
					
					accountBillads.setId(lastIndex);
		
					try {
						// Each insert below has its own try, so one failure does not stop the
						// next. A failure only clears success, and the rollback after the block
						// removes whatever was written.
						ServerDao.getInstance().getAccountBilladsDao().create(accountBillads);
					} catch (Exception e) {
						e.printStackTrace();
						Log.set(VtigerUtil.class.getSimpleName(), "createAccount()  ERROR: "+e.getMessage());
						success = false;
					}
					
					Account acc = new Account();
					acc.setId(lastIndex);
					// The account number is derived from the index, so index 4712 gives
					// SERVER_ACC_4712.
					acc.setAccountNumber( "SERVER_ACC_" + lastIndex );
					acc.setName( paramAccount.getCompanyName() );
					
					try {
						ServerDao.getInstance().getAccountDao().create(acc);
					} catch (Exception e) {
						e.printStackTrace();
						Log.set(VtigerUtil.class.getSimpleName(), "createAccount()  ERROR: "+e.getMessage());
						success = false;
					}
					
					AccountExtra accExtra = new AccountExtra();
					
					accExtra.setVat(paramAccount.getVat());
					accExtra.setId(lastIndex);
					accExtra.setCity( paramAccount.getCity() );
					accExtra.setContactNumber( paramAccount.getMobilePhone() );
					accExtra.setContactPersonFirstName( paramAccount.getContactFirstName() );
					accExtra.setContactPersonLastName( paramAccount.getContactLastName());
					accExtra.setAddress( paramAccount.getAddress() );
					accExtra.setName( paramAccount.getCompanyName() );
					accExtra.setEmail( paramAccount.getEmail() );
					accExtra.setSmsNumber( paramAccount.getSmsNumber() );
					accExtra.setFiskal1Id( paramAccount.getFiskal1Id() );

					accExtra.setPassword( paramAccount.getPassword() );
					accExtra.setMainBusinessType( paramAccount.getMainBusinessType() );
					accExtra.setBusinessType( paramAccount.getSecondaryBusinessType() );
					accExtra.setBuyerFirstName( paramAccount.getPayerFirstName() );
					accExtra.setBuyerLastName( paramAccount.getPayerLastName() );
					accExtra.setHouseNumber( ( paramAccount.getHouseNumber() ) );
					
					// society extra information
					accExtra.setMb( paramAccount.getMb() );
					accExtra.setZiroRacun( paramAccount.getZiroRacun() );
					accExtra.setBlokadaRacuna( paramAccount.getBlokadaRacuna() );
					accExtra.setBrojDanaBlokiran( paramAccount.getBrojDanaBlokiran() );
					accExtra.setTelefaks( paramAccount.getTelefaks() );
					accExtra.setProvjeraPoslovanja( paramAccount.getProvjeraPoslovanja() );
					accExtra.setVelicina( paramAccount.getVelicina() );
					accExtra.setAktivnost( paramAccount.getAktivnost() );
					accExtra.setCustomString( paramAccount.getCustomString() );
					accExtra.setCustomNumber( paramAccount.getCustomNumber() );
					accExtra.setCustomPodatak( paramAccount.getCustomPodatak() );
					accExtra.setPredstecajnaNagodba( paramAccount.getPredstecajnaNagodba() );
					accExtra.setGsm( paramAccount.getGsm() );
					accExtra.setNkd2007( paramAccount.getNkd2007() );
					accExtra.setRb( paramAccount.getRb() );
					accExtra.setKljucneOsobe( paramAccount.getKljucneOsobe() );
					
					accExtra.setZip(paramAccount.getZip());
					
					// The flags are stored as 1 for true and 0 for false.
					int smsSent = 0;
					int smsValidated = 0;
					// getSmsSent returns an object that is unboxed here. A null value throws
					// NullPointerException, the outer catch clears success, and because the entity
					// row already exists, the rollback removes the rows written so far.
					if(paramAccount.getSmsSent()) smsSent = 1;
					if(paramAccount.getSmsValidated()) smsValidated = 1;
					
					accExtra.setSmsSent(smsSent);
					accExtra.setSmsValidated(smsValidated);
					
					try {
						ServerDao.getInstance().getAccountExtraDao().create(accExtra);
					} catch (Exception e) {
						e.printStackTrace();
						Log.set(VtigerUtil.class.getSimpleName(), "createAccount()  ERROR: "+e.getMessage());
						success = false;
					}
					
					try {
						// Advances the shared sequence as createDevice does, so the next create is
						// not handed the index this account uses.
						UpdateBuilder<CrmEntitySeq, Long> updateBuilder = ServerDao.getInstance().getCrmEntitySeqDao().updateBuilder();
						// The update has no where clause, so it sets the id of every row in the
						// sequence table. getNewCrmEntityIndex reads the first row, so writing
						// 4712 here makes its next answer 4713.
						updateBuilder.updateColumnValue("id", new SelectArg(lastIndex));
						updateBuilder.update();
					} catch (Exception e) {
						e.printStackTrace();
						Log.set(VtigerUtil.class.getSimpleName(), "createAccount()  ERROR: "+e.getMessage());
						success = false;
					}
				}else{
					success = false;
				}
				
			} catch (Exception e) {
				// Catches anything thrown while building or inserting rows, such as the unboxing
				// above. It only clears success so that the rollback can run.
				e.printStackTrace();
				Log.set(VtigerUtil.class.getSimpleName(), "createAccount()  ERROR: "+e.getMessage());
				success = false;
			} 
        	
        }else{
        	success = false;
        }
        
        /*
         * ROLLBACK option
         */
        if( !success && entityCreated ){
        	// Runs only when this call wrote the entity, so the rows of a record that already held
        	// that id are kept. The deletes go by that id, and their result is not used here.
        	deleteAccount(lastIndex);
        }
        
        paramAccount.setId(lastIndex);
        
        return (success);
    }
    
    /**
     * Soft update of the account extra row whose id matches the DTO. Nothing is written unless
     * exactly one row matches; zero or several matches return true with no change. String fields
     * that are null or empty keep the stored value, so an empty email leaves the old email in
     * place. Any exception gives false and a log entry.
     */
    public static boolean updateAccount(AccountDTO paramAccountExtra){
    	
		boolean success = true;
		
		Log.set(VtigerUtil.class.getSimpleName(), "updateAccount()  sent ID: "+paramAccountExtra.getId());
		
		try {
			AccountExtra filter = new AccountExtra();
			filter.setId(paramAccountExtra.getId());
			
			// Only the id is set on the filter, so the match is on id alone.
			List< AccountExtra > result = ServerDao.getInstance().getAccountExtraDao().queryForMatching( filter );
			
			if( result.size() == 1 ){
				
				AccountExtra dbAccount = result.get(0);
				
				// soft update - do update only non empty values from paramAccountExtra
				
				if(paramAccountExtra.getAddress() != null && !(paramAccountExtra.getAddress().equals(""))){
					dbAccount.setAddress(paramAccountExtra.getAddress());
				}
				if(paramAccountExtra.getCity() != null && !(paramAccountExtra.getCity().equals(""))){
					dbAccount.setCity(paramAccountExtra.getCity());
				}
				if(paramAccountExtra.getMobilePhone() != null && !(paramAccountExtra.getMobilePhone().equals(""))){
					dbAccount.setContactNumber(paramAccountExtra.getMobilePhone());
				}
				if(paramAccountExtra.getContactFirstName() != null && !(paramAccountExtra.getContactFirstName().equals(""))){
					dbAccount.setContactPersonFirstName(paramAccountExtra.getContactFirstName());
				}
				if(paramAccountExtra.getContactLastName() != null && !(paramAccountExtra.getContactLastName().equals(""))){
					dbAccount.setContactPersonLastName(paramAccountExtra.getContactLastName());
				}
				if(paramAccountExtra.getEmail() != null && !(paramAccountExtra.getEmail().equals(""))){
					dbAccount.setEmail(paramAccountExtra.getEmail());
				}
				if(paramAccountExtra.getCompanyName() != null && !(paramAccountExtra.getCompanyName().equals(""))){
					dbAccount.setName(paramAccountExtra.getCompanyName());
				}
				if(paramAccountExtra.getSmsNumber() != null && !(paramAccountExtra.getSmsNumber().equals(""))){
					dbAccount.setSmsNumber(paramAccountExtra.getSmsNumber());
				}
				if(paramAccountExtra.getVat() != null && !(paramAccountExtra.getVat().equals(""))){
					dbAccount.setVat(paramAccountExtra.getVat());
				}
				if(paramAccountExtra.getZip() != null && !(paramAccountExtra.getZip().equals(""))){
					dbAccount.setZip(paramAccountExtra.getZip());
				}			
				if(paramAccountExtra.getFiskal1Id() != null && !(paramAccountExtra.getFiskal1Id().equals(""))){
					dbAccount.setFiskal1Id(paramAccountExtra.getFiskal1Id());
				}	
				
				if(paramAccountExtra.getPassword() != null && !(paramAccountExtra.getPassword().equals(""))){
					dbAccount.setPassword(paramAccountExtra.getPassword());
				}
				if(paramAccountExtra.getMainBusinessType() != null && !(paramAccountExtra.getMainBusinessType().equals(""))){
					dbAccount.setMainBusinessType(paramAccountExtra.getMainBusinessType());
				}
				if(paramAccountExtra.getSecondaryBusinessType() != null && !(paramAccountExtra.getSecondaryBusinessType().equals(""))){
					dbAccount.setBusinessType(paramAccountExtra.getSecondaryBusinessType());
				}
				if(paramAccountExtra.getPayerFirstName() != null && !(paramAccountExtra.getPayerFirstName().equals(""))){
					dbAccount.setBuyerFirstName(paramAccountExtra.getPayerFirstName());
				}
				if(paramAccountExtra.getPayerLastName() != null && !(paramAccountExtra.getPayerLastName().equals(""))){
					dbAccount.setBuyerLastName(paramAccountExtra.getPayerLastName());
				}
				if(paramAccountExtra.getHouseNumber() != null && !(paramAccountExtra.getHouseNumber().equals(""))){
					dbAccount.setHouseNumber(paramAccountExtra.getHouseNumber());
				}
				// Boolean flags are tested for null rather than emptiness. An explicit false
				// therefore overwrites a stored 1 with 0, while null keeps whatever is stored.
				if(paramAccountExtra.getSmsSent() != null){
					if(paramAccountExtra.getSmsSent()){
						dbAccount.setSmsSent(1);
					}else{
						dbAccount.setSmsSent(0);
					}
				}
				if(paramAccountExtra.getSmsValidated() != null){
					if(paramAccountExtra.getSmsValidated()){
						dbAccount.setSmsValidated(1);
					}else{
						dbAccount.setSmsValidated(0);
					}
				}	
				
				// Writes the whole row by id, including every value that was kept from the
				// database.
				ServerDao.getInstance().getAccountExtraDao().update(dbAccount);
			}
			
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "updateAccount()  ERROR: "+e.getMessage());
		}    
        return (success);
    } 
    
    /**
     * Deletes a licence only after getXLicenceFromId finds exactly one row with its id, so a
     * missing id, or an id matching several rows, gives false without deleting. The delete itself
     * uses the passed object, whose id decides the row. A null licence throws inside the try and
     * gives false.
     */
    public static boolean deleteXLicence( Licence licence ) {

    	boolean retVal = false;
    	Licence test = null;
    	
    	try {
    	    test = getXLicenceFromId(licence.getId());
			if( test != null ){
				ServerDao.getInstance().getXLicenceDao().delete(licence);
				retVal = true;
			}
		} catch (Exception e) {
			retVal = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteXLicence()  ERROR: "+e.getMessage());
		}	
    	return retVal;
    }
    
    /**
     * Same check-then-delete rule as deleteXLicence, using getXCompanyFromId: false when the id
     * does not give exactly one company.
     */
    public static boolean deleteXCompany( Company xcompany ) {
    	
    	boolean retVal = false;
    	Company test = null;
    	
    	try {
    		test = getXCompanyFromId(xcompany.getId());
			if( test != null ){
				ServerDao.getInstance().getXCompanyDao().delete(xcompany);
				retVal = true;
			}
		} catch (Exception e) {
			retVal = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteXCompany()  ERROR: "+e.getMessage());
		}	
    	return retVal;
    }
	
    /**
     * Removes the entity, billing, account and extra rows under one id, each in its own try. A
     * failure in one delete does not stop the others; it clears success and is logged. Deleting a
     * row that does not exist does not throw, so rolling back a partly created account works even
     * when some inserts never happened.
     */
    private static boolean deleteAccount(int accountId){
    	
        boolean success = true;
           
        try {
			CrmEntity entity = new CrmEntity();
			entity.setId(accountId);
			ServerDao.getInstance().getCrmEntityDao().delete(entity);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteAccount()  ERROR: "+e.getMessage());
		}
        
        try {
			AccountBillads accBillads = new AccountBillads();
			accBillads.setId(accountId);
			ServerDao.getInstance().getAccountBilladsDao().delete(accBillads);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteAccount()  ERROR: "+e.getMessage());
		}
        
        try {
        	Account acc = new Account();
			acc.setId(accountId);
			ServerDao.getInstance().getAccountDao().delete(acc);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteAccount()  ERROR: "+e.getMessage());
		}
        
        try {
        	AccountExtra accExtra = new AccountExtra();
			accExtra.setId(accountId);
			ServerDao.getInstance().getAccountExtraDao().delete(accExtra);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteAccount()  ERROR: "+e.getMessage());
		}
 
        return (success);
    }

    /**
     * Returns the account extra rows whose chosen column equals value. The result is never null: a
     * failure or no match gives an empty list, and each hit is logged.
     */
    public static ArrayList<AccountExtra> getAccountExtra(String column, String value){

    	ArrayList<AccountExtra> accountList = new ArrayList< AccountExtra >();

    	try {

    		QueryBuilder<AccountExtra, Long> qB =  ServerDao.getInstance().getAccountExtraDao().queryBuilder();

    		// Only the three listed column names add a condition. Any other name leaves the
    		// builder without a where clause, so every row is returned. A null column makes the
    		// String switch throw NullPointerException, which the catch turns into an empty list.
    		switch(column){
	    		case "accountid":
	    			qB.where().eq("accountid", value);
	    			break;
	    		case "cf_835":
	    			qB.where().eq("cf_835", value);
	    			break;
	    		case "cf_795":
	    			qB.where().eq("cf_795", value);
	    			break;
    		}

			List< AccountExtra > result = qB.query();

			if ( result.size() > 0) {
				// found
				for (AccountExtra accountExtra : result) {
					accountList.add(accountExtra);
					Log.set(VtigerUtil.class.getSimpleName(), "getAccountByVat() found account: "+accountExtra.getId());
				}
			}else{
				// not found
				Log.set(VtigerUtil.class.getSimpleName(), "getAccountByVat() account not found");
			}  
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getAccountByVat()  ERROR: "+e.getMessage());
		}

    	return accountList;	             
    }
    
    
	/**
	 * True only when exactly one company has this username and password and it is not marked
	 * removed. Query errors are logged and give false.
	 */
	public static boolean checkLogin( String sydaRiaId, String password){
		
		boolean retVal = false;
		
		System.out.println("============================ ");
		System.out.println("= checkLogin");
		System.out.println("= user: "+sydaRiaId);
		System.out.println("= pass: ***");
		System.out.println("============================");
		
        // A null argument throws here, outside the try, so the caller receives a
        // NullPointerException instead of false. Empty strings give false without a query.
        if( !sydaRiaId.equals("") && !password.equals("") ){
        	
			Company xcompany = new Company();
			xcompany.setUsername(sydaRiaId);
			xcompany.setPassword(password);
			
		    try {
				// queryForMatchingArgs binds the username and password as SelectArg parameters
				// instead of writing them into the SQL text.
				List< Company> result = ServerDao.getInstance().getXCompanyDao().queryForMatchingArgs( xcompany );
				
				if( result.size() == 1 ){
					
					Company company = result.get(0);
					
					System.out.println(">>> company.getRemoved(): "+company.getRemoved());
					
					// Removed null and removed false both count as active; only true rejects the
					// login.
					if( company.getRemoved() == null ){
						retVal = true;
					}else if( company.getRemoved() == false ){
						retVal = true;
					}
				}
			} catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "checkLogin()  ERROR: "+e.getMessage());
			}
        }      
		return retVal;
	}   
	
	
    /**
     * True only for exactly one company with this username. A null sydaRiaId throws before the
     * try.
     */
    public static boolean checkIfUsernameExists( String sydaRiaId ){
		
		boolean retVal = false;
		
        if( ! sydaRiaId.equals("") ){
        	
        	Log.set(VtigerUtil.class.getSimpleName(), "checkIfUsernameExists()  sydaRiaId: "+sydaRiaId);

		    try {
		    	Company filter = new Company();
		    	filter.setUsername(sydaRiaId);
		    	
		    	List<Company> xcompanyList = ServerDao.getInstance().getXCompanyDao().queryForMatching(filter);
				
				if( xcompanyList.size() == 1 ){
					Log.set(VtigerUtil.class.getSimpleName(), "checkIfUsernameExists()  sydaRiaId: "+sydaRiaId+" EXISTS ");
					retVal =  true; 
				}
			} catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "checkIfUsernameExists(...)  ERROR: "+e.getMessage());
			}
        }      
		return retVal;
	} 

    /**
     * Raw-SQL form of the username check against the account custom-field table. The id is bound
     * to the ? parameter, and the result is true only for exactly one matching row. A null id
     * throws before the try.
     */
    public static boolean checkIfUsernameExists_OLD(String sydaRiaId){
		
		boolean userExists = false;
        
        if( !sydaRiaId.equals("") ){
        	
        	Log.set(VtigerUtil.class.getSimpleName(), "checkIfUsernameExists()  sydaRiaId: "+sydaRiaId);

			try {
				
				String query = "SELECT cf_835 FROM vtiger_accountscf WHERE cf_835=?";
				
				Log.set(VtigerUtil.class.getSimpleName(), "checkIfUsernameExists()  sydaRiaId: query: "+query);
				
				GenericRawResults<String[]> result = 
							ServerDao.getInstance().getAccountExtraDao().queryRaw( query, sydaRiaId );
				
				List<String[]> userList = result.getResults();
				
				if( userList.size() == 1 ){
					userExists = true;
				}
				
			} catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "checkIfUsernameExists()  ERROR: "+e.getMessage());
			}
        }
    	
        return (userExists);
	}	
    
	/**
	 * Returns rows of six strings: id, price, currency, image name, name and description, for
	 * active products ordered by xorder. The where condition on fd.language_id drops products with
	 * no description row in language 1, even though the join is a left join. Any failure gives
	 * null rather than an empty list.
	 */
	public static List<String[]> getProductList(){
		
		List<String[]> results;
		
		try {
			String query = 	"select fp.id , price , currency , image_name , fd.name , description ";
			query = query + " from fap_product fp left join fap_product_description fd on fp.id = fd.product_id ";
			query = query + " where active = 1 and fd.language_id = 1";
			query = query + " order by xorder ";
			
			GenericRawResults<String[]> result = 
						ServerDao.getInstance().getProductDao().queryRaw( query );
			
			results = result.getResults();				
		
        } catch (Exception x) {
        	x.printStackTrace(); 
        	results = null;
        }
        return results;   		
	}
	
	/**
	 * Finds the account linked to a device uuid by joining the account, its custom-field row, the
	 * device and the device's custom-field row. It maps the first row, by position, into an
	 * AccountDTO. It returns null when nothing matches or any step fails, including a parse
	 * failure.
	 */
	public static AccountDTO getAccoutFromUuid(String uuid){
		
        try {
        	
        	String query = "";
        	query = query + "SELECT vtiger_accountscf.* ";
			query = query + " FROM  vtiger_account";
			query = query + " INNER JOIN vtiger_accountscf ";
			query = query + " ON vtiger_account.accountid=vtiger_accountscf.accountid";
			query = query + " INNER JOIN vtiger_kase ";
			query = query + " ON vtiger_kase.account_id=vtiger_account.accountid";
			query = query + " INNER JOIN vtiger_kasecf";
			query = query + " ON vtiger_kase.kaseid=vtiger_kasecf.kaseid";
			query = query + " WHERE uuid = ? ";
			query = query + " LIMIT 1";
			
			GenericRawResults<String[]> result = 
						ServerDao.getInstance().getAccountExtraDao().queryRaw( query, uuid );
			
			List<String[]> userList = result.getResults();	
			
			if( userList.size() > 0 ){
				
				String[] row;
				
				for( Iterator<String[]> iterator = userList.iterator(); iterator.hasNext(); ) {
					
					row = iterator.next();
					
					AccountDTO account = new AccountDTO();
					
					// The query selects the star of the account custom-field table, so these
					// positions follow that table's column order. Adding or reordering columns
					// there would shift every index read here. Positions not read are skipped.
					int id = Integer.parseInt(row[0]);
					String name = row[1];
					String address = row[2];			
					String zip = row[3];			
					String vat = row[4];			
					String contactPersonFirstName = row[5];
					String contactPersonLastNameString = row[6];
					String contactNumber = row[7];
					String sms = row[8];
					String email = row[9];
					String city = row[13];
					String fiskal1Id = row[14];
					String businessType = row[16];
					String buyerFirstName = row[17];
					String buyerLastName = row[18];
					String houseNumber = row[19];
					String mainBusinessType = row[20];
					String password = row[37];
					int sms_sent = 0;
					int sms_validated = 0;
					// A null flag column counts as 0, and only the value 1 later becomes true, so
					// any other number also becomes false.
					if( row[38] != null ){
						sms_sent = Integer.parseInt(row[38]);
					}
					if( row[39] != null ){
						sms_validated = Integer.parseInt(row[39]);
					}

					account.setId(id);
					account.setCompanyName(name);
					account.setAddress(address);
					account.setZip(zip);
					account.setVat(vat);
					account.setContactFirstName( contactPersonFirstName );
					account.setContactLastName(contactPersonLastNameString);
					account.setMobilePhone(contactNumber);
					account.setSmsNumber(sms);
					account.setEmail(email);
					account.setCity(city);
					account.setFiskal1Id(fiskal1Id);
					
					account.setSecondaryBusinessType(businessType);
					account.setPayerFirstName(buyerFirstName);
					account.setPayerLastName(buyerLastName);
					account.setHouseNumber( houseNumber );
					account.setMainBusinessType( mainBusinessType );
					account.setPassword(password);
					
					if( sms_sent == 1 ){
						account.setSmsSent( true );
					}else{
						account.setSmsSent( false );
					}
					
					if( sms_validated == 1 ){
						account.setSmsValidated( true );
					}else{
						account.setSmsValidated( false );
					}
					
					// The query is limited to one row, so the loop returns on its first pass.
					return account;
				}
			}
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getAccoutFromUuid()  ERROR: "+e.getMessage());
        }
        
        return null;
	} 
	
	

	/**
	 * Returns the first company with this OIB even when several match, or null when none match or
	 * the query fails.
	 */
	public static Company  getXCompanyFromOib( String oib ){
		
		Company xcompany = null;
		
        try {
        	Company filter = new Company();
        	
			filter.setOib(oib);
			
			List<Company> list = ServerDao.getInstance().getXCompanyDao().queryForMatching( filter );
			
			if( list.size() >= 1 ){
				xcompany = list.get(0);
			}
				
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromOib( "+oib+" ) ERROR: "+e.getMessage());
        }        
		
		return xcompany;
	}
	
	/**
	 * Looks up a company by its OE id and returns the first of possibly several matches; null on
	 * no match or error.
	 */
	public static Company  getXCompanyFromPartnerId( int partnerId ){
		
        try {
        	Company filter = new Company();
        	
			filter.setOeId( partnerId );
			
			List<Company> list = ServerDao.getInstance().getXCompanyDao().queryForMatching( filter );
			
			if( list == null ){
				return null;
			}
			
			if( list.size() >= 1 ){
				return list.get(0);
			}
				
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromPartnerId( "+partnerId+" ) ERROR: "+e.getMessage());
        }        
		
		return null;
	}	
	
	/**
	 * Runs the caller's SQL unchanged and reads the first column of each row as an Integer, so
	 * rows "7" and "9" give [7, 9]. An SQLException gives null. A non-numeric first column throws
	 * NumberFormatException, which is not caught here and reaches the caller.
	 */
	public static ArrayList<Integer>  getXLicenceIdsFromSQL( String sql ){
		
		ArrayList<Integer> xlist = new ArrayList<Integer>();
		
		System.out.println("======================");
		System.out.println("getXLicenceIdsFromSQL: "+sql);
		System.out.println("======================");
		
		ArrayList<String[]> list = new ArrayList<String[]>();
				
        try {
        	
        	GenericRawResults<String[]> result = 
        			ServerDao.getInstance().getXLicenceDao().queryRaw( sql );
        	
        	list = (ArrayList<String[]>) result.getResults();
        	
        	for(Iterator s = list.iterator(); s.hasNext();) {
        		
        		String [] v = (String[]) s.next();
        		
        		System.out.println("getXLicenceIdsFromSQL: "+v[0]);
        		
        		xlist.add( new Integer(v[0]) );
        		
        	}            
 
        } catch (SQLException e) {
        	e.printStackTrace();
        	return null;
		}
        
		return xlist;
	}
	
	/**
	 * Same as getXLicenceIdsFromSQL, run through the company DAO: the caller's SQL, first column
	 * parsed per row, null on SQLException.
	 */
	public static ArrayList<Integer>  getXCompanyIdsFromSQL( String sql ){
		
		ArrayList<Integer> xlist = new ArrayList<Integer>();
		
		System.out.println("======================");
		System.out.println("getXCompanyIdsFromSQL: "+sql);
		System.out.println("======================");
		
		ArrayList<String[]> list = new ArrayList<String[]>();
				
        try {
        	
        	GenericRawResults<String[]> result = 
        			ServerDao.getInstance().getXCompanyDao().queryRaw( sql );
        	
        	list = (ArrayList<String[]>) result.getResults();
        	
        	for(Iterator s = list.iterator(); s.hasNext();) {
        		
        		String [] v = (String[]) s.next();
        		
        		System.out.println("getXCompanyIdsFromSQL: "+v[0]);
        		
        		xlist.add( new Integer(v[0]) );
        		
        	}            
 
        } catch (SQLException e) {
        	e.printStackTrace();
        	return null;
		}
        
		return xlist;
	}	
	
	/**
	 * Returns the device only when exactly one row has this id; otherwise, or on error, null.
	 */
	public static Device getXDeviceFromId( int id ){
		
		try {
        	Device filter = new Device();
        	
			filter.setId(id);
			
			List<Device> list = ServerDao.getInstance().getXDeviceDao().queryForMatching( filter );
			
			if( list.size() == 1 ){
				return list.get(0);
			}
				
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromId( "+id+" ) ERROR: "+e.getMessage());
        }        
		
		
		return null;
	}
	
	/**
	 * Returns the licences whose device field matches dev: an empty list when there are none, null
	 * when the query fails.
	 */
	public static List<Licence> getXLicenceList( Device dev ){
		
		List<Licence> list = null;
		
		try {
			
			Licence filter = new Licence();
			
			filter.setDevice( dev );
			
			list = ServerDao.getInstance().getXLicenceDao().queryForMatching( filter );
					
		} catch (Exception e) {
		    Log.set(VtigerUtil.class.getSimpleName(), "getXLicenceList( Device id: "+dev.getId()+" ) ERROR: "+e.getMessage());
		}
		
		return list;
		
	}
	
	/**
	 * Matches on card package id and company id together and returns the first hit, or null.
	 */
	public static Licence getLicenceWithCardPackageID( int companyID , String cardPackageID ){
		
		try {
        	Licence filter = new Licence();
        	
			filter.setcardPackageID( cardPackageID );
			filter.setCompanyId( companyID );
			
			List<Licence> list = ServerDao.getInstance().getXLicenceDao().queryForMatching( filter );
			
			if( list.size() >= 1 ){
				return list.get(0);
			}
				
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getLicenceWithCardPackageID( "+cardPackageID+" ) ERROR: "+e.getMessage());
        }        
		
		
		return null;
		
	}	
	
	
	/**
	 * Exactly one row must match the id; none, several, or an error give null. deleteXLicence
	 * depends on this for its existence check.
	 */
	public static Licence getXLicenceFromId( int id ){
		
		try {
        	Licence filter = new Licence();
        	
			filter.setId(id);
			
			List<Licence> list = ServerDao.getInstance().getXLicenceDao().queryForMatching( filter );
			
			if( list.size() == 1 ){
				return list.get(0);
			}
				
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXLicenceFromId( "+id+" ) ERROR: "+e.getMessage());
        }        
				
		return null;
	}
	
	/**
	 * Returns the company only when exactly one row has this id, else null; deleteXCompany uses it
	 * as its existence check.
	 */
	public static Company  getXCompanyFromId( int id ){
		
		Company xcompany = null;
		
		try {
        	Company filter = new Company();
			 
			filter.setId(id);
			
			List<Company> xcompanyList = ServerDao.getInstance().getXCompanyDao().queryForMatching(filter);
			
			if( xcompanyList.size() == 1 ){
				xcompany =  xcompanyList.get(0);
			}
			 
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromId( "+id+" ) ERROR: "+e.getMessage());
        }
		
		return xcompany;
	}
	
	/**
	 * Tenant id is bound as a query argument; the company is returned only for exactly one match.
	 */
	public static Company  getXCompanyFromTenantId( String tenantId ){
		
		Company xcompany = null;
		
		try {
        	Company filter = new Company();
			 
			filter.setTenantId(tenantId);
			
			List<Company> xcompanyList =
					ServerDao.getInstance().getXCompanyDao().queryForMatchingArgs(filter);
			
			System.out.println("VtigerUtil.getXCompanyFromTenantId: "+tenantId);
			System.out.println("VtigerUtil.xcompanyList.size(): "+xcompanyList.size());
			
			if( xcompanyList.size() == 1 ){
				xcompany =  xcompanyList.get(0);
			}
			 
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromTenantId()  ERROR: "+e.getMessage());
        }
		
		return xcompany;
	}
	
	/**
	 * Two lookups: the device by uuid, then the company by the id of the device's company. It
	 * gives null when the uuid does not name exactly one device, when the device has no company
	 * (the resulting exception is caught), or when the id does not give exactly one company.
	 */
	public static Company  getXCompanyFromUuid( String uuid ){
		
		Device xdevice = getXDeviceFromUuid( uuid );
		
		if( xdevice == null ){
			return null;
		}
		
		Company xcompany = null;
		
		try {
        	Company filter = new Company();
			
			filter.setId( xdevice.getCompany().getId() );
			
			List<Company> xcompanyList = ServerDao.getInstance().getXCompanyDao().queryForMatching(filter);
			
			if( xcompanyList.size() == 1 ){
				xcompany =  xcompanyList.get(0);
			}
			 
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromUuid()  ERROR: "+e.getMessage());
        }
		
		return xcompany;
	}
	
	/**
	 * Returns the device only when exactly one row carries this uuid. Several devices with the
	 * same uuid also give null.
	 */
	public static Device  getXDeviceFromUuid( String uuid ){
		
		Device xdevice = null;
		
		try {
        	Device filter = new Device();
			
			filter.setUuid( uuid );
			
			List<Device> xdeviceList = ServerDao.getInstance().getXDeviceDao().queryForMatching(filter);
			
			if( xdeviceList.size() == 1 ){
				xdevice =  xdeviceList.get(0);
			}
			 
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXDeviceFromUserName()  ERROR: "+e.getMessage());
        }
		
		return xdevice;
	}	
	
	/**
	 * For exactly one match it returns a new Company carrying only the id; name, password and
	 * every other field stay unset, so callers can use the result only to identify the row.
	 */
	public static Company getXCompanyFromUserName( String userName ){		
		
		System.out.println("getXCompanyFromUserName: "+userName);
		
		Company xcompany = null;
		
		try {
        	Company filter = new Company();
			 
			filter.setUsername(userName);
			
			List<Company> xcompanyList = ServerDao.getInstance().getXCompanyDao().queryForMatchingArgs(filter);
			
			System.out.println("xcompanyList.size() :: "+xcompanyList.size());
			
			if( xcompanyList.size() == 1 ){
				
				xcompany =  new Company();
				
				Company db =  xcompanyList.get(0);
				
				xcompany.setId( db.getId() );
			}
			 
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyFromUserName()  ERROR: "+e.getMessage());
        }
		
		return xcompany;
	}
	
	/**
	 * Matches username and password with queryForMatching and returns the first hit even if
	 * several rows match; null when none match or on error.
	 */
	public static Company getXCompanyForUsernamePassword ( String username , String password ){		
		
		System.out.println("getXCompanyForUsernamePassword: "+username+" / ***");
		
		try {
        	Company filter = new Company();
			 
			filter.setUsername(username);
			filter.setPassword(password);
			
			List<Company> list = ServerDao.getInstance().getXCompanyDao().queryForMatching(filter);
			
			System.out.println("list.size() :: "+list.size());
			
			if( list == null ){
				return null;
			}
			
			if( list.size() > 0 ){
				return list.get(0);
			}				 
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXCompanyForUsernamePassword() ERROR: "+e.getMessage());
        }
		
		return null;		
	}		
	 	
	/**
	 * Searches the account extra rows by their fiskal1Id field, not by a username column, and
	 * returns a DTO carrying only the id, and only when exactly one row matches.
	 */
	public static AccountDTO getAccoutFromUserName( String userName ){
		
		AccountDTO account = null;
		
        try {
        	AccountExtra filter = new AccountExtra();
        	
        	filter.setFiskal1Id(userName);
			
			List<AccountExtra> foundAccountList = 
					ServerDao.getInstance().getAccountExtraDao().queryForMatching(filter);
			
			if( foundAccountList.size() == 1 ){
				
				account = new AccountDTO();
				
				AccountExtra accDb = foundAccountList.get(0);
				account.setId( accDb.getId());	
			}
			
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getAccoutFromUserName()  ERROR: "+ e.getMessage());
        }
        return account;		
	}
	
	/**
	 * Builds and stores a licence from the contract DTO. It fails only when the account id names
	 * no company or the insert throws. Product, service and device lookups that find nothing are
	 * stored as null references instead of stopping the insert.
	 */
	public static boolean createServiceContract( ServiceContractDTO paramSercon ){
		
		boolean retVal = false;
		
		Log.set(VtigerUtil.class.getSimpleName(), "createServiceContract()  sercon name: "+paramSercon.getSubject());
		
		Company  company = getXCompanyFromId(paramSercon.getAccountId());
		
		if( company == null ){
			Log.set(VtigerUtil.class.getSimpleName(), 
					"createServiceContract() can not find company for id "+paramSercon.getAccountId()+".");			
		}else{
		
			Product product = getXProductById( paramSercon.getProductId() );
			Service service = getXServiceById( paramSercon.getServiceId() );
			Device device = getXDeviceById( paramSercon.getDeviceId() );
			
			Licence lic = new Licence();
			
			lic.setSubject( paramSercon.getSubject() );
			lic.setStartDate( paramSercon.getStartDate() );
			lic.setEndDate( paramSercon.getEndDate() );
			lic.setDueDate( paramSercon.getDueDate() );
			lic.setContractNumber( paramSercon.getContractNumber() );
			
			lic.setCompany( company );
			lic.setProduct( product );
			lic.setService( service );
			lic.setDevice( device );
			lic.setSubject( paramSercon.getSubject() );
			
			
			try {
				ServerDao.getInstance().getXLicenceDao().create( lic );
				retVal = true;
			} catch (Exception e) {
				e.printStackTrace();
				retVal = false;
			}		
		}
		
		
		return retVal;
	}
	
	/**
	 * Allocates an index from the sequence, writes the entity, contract and extra rows, then
	 * advances the sequence. Any failure after the entity was written runs deleteServiceContract on
	 * that index.
	 */
	public static boolean createServiceContract_OLD(ServiceContractDTO paramSercon){
		
        boolean success = true;
        boolean entityCreated = false;
        
        Log.set(VtigerUtil.class.getSimpleName(), "createServiceContract()  sercon name: "+paramSercon.getSubject());
        
        int lastIndex = VtigerUtil.getNewCrmEntityIndex();
        
        if( lastIndex > 0 ){
        	
			try {
				
				entityCreated = createNewEntityEntry("ServiceContracts", paramSercon.getSubject(), lastIndex);
				
				if( true == entityCreated ){
					
					ServiceContract sercon = new ServiceContract();
					
					sercon.setId( lastIndex );
					sercon.setSerconRelatedTo( paramSercon.getAccountId() );
					// The contract number is derived from the index, so index 4712 gives
					// SERVER_SERCON_4712.
					sercon.setContractNumber( "SERVER_SERCON_" + lastIndex );
					sercon.setStartDate(paramSercon.getStartDate());
					sercon.setDueDate(paramSercon.getDueDate());
					sercon.setEndDate(paramSercon.getEndDate());
					sercon.setSubject(paramSercon.getSubject());
					sercon.setDeviceId(paramSercon.getDeviceId());
					sercon.setProductId(paramSercon.getProductId());
					sercon.setServiceId(paramSercon.getServiceId());
					
					try {
						ServerDao.getInstance().getServiceContractDao().create( sercon );
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					
					ServiceContractExtra serconExtra = new ServiceContractExtra();
					
					serconExtra.setId(lastIndex);
					
					try {
						ServerDao.getInstance().getServiceContractExtraDao().create( serconExtra );
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					
					try {
						
						UpdateBuilder<CrmEntitySeq, Long> updateBuilder = 
								ServerDao.getInstance()
								.getCrmEntitySeqDao()
									.updateBuilder();

					    // Like createAccount's update, this has no where clause and sets every
					    // sequence row to lastIndex, so the next getNewCrmEntityIndex returns
					    // lastIndex + 1.
					    updateBuilder.updateColumnValue("id", lastIndex);
					    
					    updateBuilder.update();
						
					} catch (Exception e) {
						e.printStackTrace();
						
						Log.set(VtigerUtil.class.getSimpleName(), "createServiceContract()  ERROR: "+e.getMessage());
						success = false;
					}
				}else{
					success = false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.set(VtigerUtil.class.getSimpleName(), "createServiceContract()  ERROR: "+e.getMessage());
				success = false;
			} 
        	
        }else{
        	success = false;
        }
        
        /*
         * ROLLBACK option
         */
        if( !success && entityCreated ){
        	deleteServiceContract( lastIndex );
        }
        
        return (success);
    }
 	
    /**
     * Reads the service contract extra row with the DTO's id and writes it back through update.
     * Zero or several matches return true without writing; an exception gives false.
     */
    public static boolean updateServiceContract(ServiceContractDTO paramSerconExtra){
		
		boolean success = true;
		
		Log.set(VtigerUtil.class.getSimpleName(), "updateServiceContract()  param ID: "+paramSerconExtra.getId());
		
		try {
			ServiceContractExtra filter = new ServiceContractExtra();
			filter.setId(paramSerconExtra.getId());
			
			List< ServiceContractExtra > result = 
					ServerDao.getInstance().getServiceContractExtraDao().queryForMatching( filter );
			
			if( result.size() == 1 ){
				
				ServiceContractExtra dbSercon = result.get(0);
				
				ServerDao.getInstance().getServiceContractExtraDao().update(dbSercon);
				
			}
			
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "updateServiceContract()  ERROR: "+e.getMessage());
		}    
        return (success);
	} 	
    
	/**
	 * Creates a device through the shared flow: index from the sequence, an entity row of type
	 * Kase, then the device and device extra rows and the sequence write-back. Each step failing
	 * after the entity exists triggers deleteDevice. The DTO receives the index even on failure,
	 * so its id can be -1.
	 */
	public static boolean createDevice(DeviceDTO paramDevice){
    	
        boolean success = true;
        boolean entityCreated = false;
        
        Log.set(VtigerUtil.class.getSimpleName(), "createDevice()  sercon name: "+paramDevice.getName());
        
        int lastIndex = VtigerUtil.getNewCrmEntityIndex();
        
        if( lastIndex > 0 ){
        	
			try {
				
				// A false result here means no entity row was written by this call, so the
				// rollback below is skipped and rows already under that id survive.
				entityCreated = createNewEntityEntry("Kase", paramDevice.getName(), lastIndex);
				
				if( true == entityCreated ){
					
					DeviceOLD device = new DeviceOLD();
					
					device.setId(lastIndex);
					device.setName( paramDevice.getName() );
					device.setUuid(paramDevice.getUuid());
					device.setLegacyUuid(paramDevice.getLegacyUuid());
					device.setAccountId(paramDevice.getAccountId());		
					
					try {
						ServerDao.getInstance().getDeviceDao().create(device);
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					
					DeviceExtra deviceExtra = new DeviceExtra();
					deviceExtra.setId(lastIndex);
					deviceExtra.setLatitude(paramDevice.getLatitude());
					deviceExtra.setLongitude(paramDevice.getLongitude());
					
					try {
						ServerDao.getInstance().getDeviceExtraDao().create(deviceExtra);
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
					}
					
					try {
						
						UpdateBuilder<CrmEntitySeq, Long> updateBuilder = 
								ServerDao.getInstance()
								.getCrmEntitySeqDao()
									.updateBuilder();

					    updateBuilder.updateColumnValue("id", lastIndex);
					    
					    updateBuilder.update();
						
					} catch (Exception e) {
						e.printStackTrace();
						
						Log.set(VtigerUtil.class.getSimpleName(), "createDevice()  ERROR: "+e.getMessage());
						success = false;
					}
					
				}else{
					success = false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.set(VtigerUtil.class.getSimpleName(), "createDevice()  ERROR: "+e.getMessage());
				success = false;
			}     	
        }else{
        	success = false;
        }
        
        /*
         * ROLLBACK option
         */
        if( !success && entityCreated ){
        	deleteDevice( lastIndex );
        }
        
        paramDevice.setId(lastIndex);    
        
        return (success);
    }
	
	 /**
	  * Finds the device id and account id for a uuid. It always returns a DTO: filled when exactly
	  * one row matches, left empty when none or several match or the query fails. Callers must
	  * check the fields rather than compare with null. The raw query runs through the service
	  * contract extra DAO only for its connection; the SQL reads the device tables.
	  */
	 public static DeviceDTO getDevice( String uuid ){
	    	
		 	DeviceDTO device = new DeviceDTO();
	    	
	        try {

	        	String query = "SELECT vtiger_kase.kaseid, vtiger_kase.account_id ";
	            query = query + " FROM vtiger_kase ";
	            query = query + " INNER JOIN vtiger_kasecf ";
	            query = query + " ON vtiger_kase.kaseid = vtiger_kasecf.kaseid ";
	            query = query + " WHERE uuid = ? ";

	            GenericRawResults<String[]> result = 
	            			ServerDao.getInstance().getServiceContractExtraDao().queryRaw( query, uuid );
	            List<String[]> sercons = result.getResults();
	            
	            if( sercons.size() == 1 ){
	            	
	            	for( String[] row : sercons ){
	            		
	            		device.setId(( (row[0] != null) ? Integer.valueOf(row[0]) : null ));
	            		device.setAccountId(( (row[1] != null) ? Integer.valueOf(row[1]) : null ));
						Log.set(VtigerUtil.class.getSimpleName(), "getDevice()  found scon id: "+Integer.valueOf(row[0]));
	            	}
	            	
					return device;
	            }

	        } catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "getDevice()  ERROR: "+e.getMessage());
	        }
	        return device;
	 }    
	 
	 /**
	  * Returns the licences of the company that owns the device with this uuid, keeping those
	  * bound to no device or to this device. It gives null when the uuid does not name exactly one
	  * device.
	  */
	 public static ArrayList<Licence> getLicencesByUuid ( String uuid ){
		 
		 Device xdevice = getXDeviceFromUuid( uuid );
		 
		 List<Licence> list = null;
		 
		 if( xdevice == null ){
			 System.out.println("xdevice is null for uuid "+uuid );
			 
			 list = null;
		 }
		 else{
		
			Company xcompany = xdevice.getCompany();
			Licence find = new Licence();
			find.setCompany( xcompany );
			
			try {
				list = ServerDao.getInstance().getXLicenceDao().queryForMatching( find );
				ArrayList<Licence> nlist = new ArrayList<Licence>();
				for( Iterator<Licence> i = list.iterator() ; i.hasNext() ; ){
					Licence lic = i.next();
					// Licences bound to other devices of the same company are dropped, so two
					// devices of one company share only their device-less licences.
					if( lic.getDevice() == null || lic.getDevice().getId() == xdevice.getId() ){
						nlist.add( lic );
					}
				}
				list = nlist;
			} catch( Exception ex ){
				// on failure the unfiltered query result (or null) is returned
				ex.printStackTrace();
			}
		 }
		 
		 return (ArrayList< Licence >) list ; 		 
	 }
	 
	 /**
	  * Returns the first prepared message with this id, or null when none matches or the query
	  * fails.
	  */
	 public static PreparedMsg getPreparedMsgById( int id ){
		PreparedMsg find = new PreparedMsg();
		PreparedMsg msg = null;
		find.setId(id);
		try{
			List< PreparedMsg > list = ServerDao.getInstance().getPreparedMsgDao().queryForMatching(find);
			if( list == null ){
				msg = null;
			} else if( list.size() > 0 ){
				msg = list.get(0);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			msg = null;
		}
		return msg;
	 }
	 
	 /**
	  * Same as getPreparedMsgById, matching on the message id string instead of the numeric id.
	  */
	 public static PreparedMsg getPreparedMsgByMsgID( String msgid ){
		PreparedMsg find = new PreparedMsg();
		PreparedMsg msg = null;
		find.setMsgID(msgid);
		try{
			List< PreparedMsg > list = ServerDao.getInstance().getPreparedMsgDao().queryForMatching(find);
			if( list == null ){
				msg = null;
			} else if( list.size() > 0 ){
				msg = list.get(0);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			msg = null;
		}
		return msg;
	 }
	 
	 /**
	  * Returns the first licence with this OE id, or null on no match or error.
	  */
	 public static Licence getLicenceByOeid( int oeid ){
		 Licence find = new Licence();
		 Licence licence = null;
		 find.setOeId( oeid );
		 try{
			 List< Licence > list = ServerDao.getInstance().getXLicenceDao().queryForMatching( find );
			 if( list == null ){
				 licence = null;
			 } else if( list.size() > 0 ){
				 licence = list.get(0);
			 }
		 }catch( Exception ex ){
			 ex.printStackTrace();
			 licence = null;
		 }
		 return licence;
	 }
	 
	 /**
	  * Deletes by the licence's id. Errors are printed only, so the caller cannot tell whether the
	  * row was removed.
	  */
	 public static void deleteLicence( Licence licence ){
		 try{
			 ServerDao.getInstance().getXLicenceDao().delete( licence );
		 }catch(Exception ex){
			 ex.printStackTrace();
		 }
	 }
	 
	 /**
	  * Binds the licence code as a query argument and returns the first match, or null.
	  */
	 public static Licence getLicenceByLicenceCode( String licenceCode ){
		 Licence find = new Licence();
		 Licence licence = null;
		 find.setLicenceCode( licenceCode );
		 try{
			 List< Licence > list = ServerDao.getInstance().getXLicenceDao().queryForMatchingArgs( find );
			 if( list == null ){
				 licence = null;
			 } else if( list.size() > 0 ){
				 licence = list.get(0);
			 }
		 }catch( Exception ex ){
			 ex.printStackTrace();
			 licence = null;
		 }
		 return licence;
	 }	 
	 
	 /**
	  * Returns all licences whose company field matches: null on failure, an empty list when the
	  * company has none.
	  */
	 public static List<Licence> getLicenceListForCompany( Company company ){
		 List<Licence> list = null;
		 try{
			 Licence filter = new Licence();
			 filter.setCompany(company);
			 list = ServerDao.getInstance().getXLicenceDao().queryForMatchingArgs( filter );
		 }catch(Exception e){
			 e.printStackTrace();
			 list = null;
		 }
		 return list;
	 }
	 
    /**
     * Lists the service contracts linked to the device with this uuid, joining contract, contract
     * custom fields, account, account custom fields and device. Each row becomes a DTO, with the
     * product name added when a product id is present. The result is never null; on failure it
     * holds the contracts mapped before the error.
     */
    public static ArrayList<ServiceContractDTO> getUserServiceContracts( String uuid ){
    	
    	ArrayList<ServiceContractDTO> userSerconList = new ArrayList<ServiceContractDTO>(); 
    	
        try {

        	String query = "SELECT vtiger_servicecontracts.servicecontractsid As serconId, vtiger_servicecontracts.start_date, "
            			+ "vtiger_servicecontracts.end_date, vtiger_servicecontracts.sc_related_to AS account_id, "
            			+ "vtiger_servicecontracts.due_date, vtiger_servicecontracts.product_id, "
            			+ "vtiger_servicecontracts.service_id, vtiger_servicecontracts.kase_id AS device_id ";
            
            query = query + "FROM vtiger_servicecontracts ";
            query = query + "INNER JOIN vtiger_servicecontractscf ";
            query = query + "ON vtiger_servicecontracts.servicecontractsid = vtiger_servicecontractscf.servicecontractsid ";
            query = query + "INNER JOIN vtiger_account ";
            query = query + "ON  vtiger_servicecontracts.sc_related_to = vtiger_account.accountid ";
            query = query + "INNER JOIN vtiger_accountscf ";
            query = query + "ON vtiger_accountscf.accountid = vtiger_account.accountid ";
            query = query + "INNER JOIN vtiger_kase ";
            query = query + "ON vtiger_kase.kaseid = vtiger_servicecontracts.kase_id ";
            query = query + "WHERE vtiger_kase.uuid = ?";

            GenericRawResults<String[]> result = 
            			ServerDao.getInstance().getServiceContractExtraDao().queryRaw( query, uuid );
            
            List<String[]> sercons = result.getResults();
            
            if( sercons.size() > 0 ){
            	
            	for( String[] row : sercons ){
            		
            		ServiceContractDTO scon = new ServiceContractDTO();
            		
            		scon.setId((( (row[0] != null) ? Integer.valueOf(row[0]) : null )));
            		scon.setStartDate( (( (row[1] != null) ? java.sql.Date.valueOf(row[1]) : null )));
            		scon.setEndDate( (( (row[2] != null) ? java.sql.Date.valueOf(row[2]) : null )));
                	scon.setAccountId( (( (row[3] != null) ? Integer.valueOf(row[3]) : null )));
                	scon.setDueDate( (( (row[4] != null) ? java.sql.Date.valueOf(row[4]) : null )));
                	scon.setProductId( (( (row[5] != null) ? Integer.valueOf(row[5]) : null )));
                	scon.setServiceId( (( (row[6] != null) ? Integer.valueOf(row[6]) : null )));
                	
                	if( scon.getProductId() != null ){
                		// getProductById returns null when the product has no localized row for
                		// the current locale. The NullPointerException from getName is caught
                		// below, so the list returned holds only the contracts mapped before that
                		// row.
                		scon.setProductName( getProductById(scon.getProductId()).getName() );
                	}
                	
                	userSerconList.add(scon);
					Log.set(VtigerUtil.class.getSimpleName(), "getUserServiceContracts()  found scon id: "+Integer.valueOf(row[0]));
            	}
            	
				return userSerconList;
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getUserServiceContracts()  ERROR: "+e.getMessage());
        }
        
        return userSerconList;
    } 
   
    /**
     * Rollback helper for createServiceContract_OLD. It deletes the entity, contract and contract
     * extra rows under one id, each in its own try, so one failing delete does not stop the
     * others.
     */
    private static boolean deleteServiceContract(int serconId){    	
        boolean success = true;        
        try {
			CrmEntity entity = new CrmEntity();
			entity.setId(serconId);
			ServerDao.getInstance().getCrmEntityDao().delete(entity);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteServiceContract()  ERROR: "+e.getMessage());
		}        
        try {
        	ServiceContract scon = new ServiceContract();
			scon.setId( serconId );
			ServerDao.getInstance().getServiceContractDao().delete(scon);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteServiceContract()  ERROR: "+e.getMessage());
		}       
        try {
        	ServiceContractExtra sconExtra = new ServiceContractExtra();
			sconExtra.setId( serconId );
			ServerDao.getInstance().getServiceContractExtraDao().delete( sconExtra );
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteServiceContract()  ERROR: "+e.getMessage());
		}
        return (success);
    }  
    
    /**
     * Rollback helper for createDevice, with the same per-delete try blocks: entity, device and
     * device extra rows under the given id.
     */
    private static boolean deleteDevice(int deviceId){ 	
        boolean success = true;             
        try {
			CrmEntity entity = new CrmEntity();
			entity.setId(deviceId);
			ServerDao.getInstance().getCrmEntityDao().delete(entity);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteDevice()  ERROR: "+e.getMessage());
		}        
        try {
        	DeviceOLD device = new DeviceOLD();
			device.setId( deviceId );
			ServerDao.getInstance().getDeviceDao().delete(device);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteDevice()  ERROR: "+e.getMessage());
		}       
        try {
        	DeviceExtra deviceExtra = new DeviceExtra();
			deviceExtra.setId( deviceId );
			ServerDao.getInstance().getDeviceExtraDao().delete(deviceExtra);
		} catch (Exception e) {
			success = false;
			Log.set(VtigerUtil.class.getSimpleName(), "deleteDevice()  ERROR: "+e.getMessage());
		}
        return (success);
    } 	    
    
    /**
     * Returns every product row. When the query fails, list stays null and null is returned.
     */
    public static ArrayList<Product> getXProducts(String productCategory) {
    	
        List<Product> list = null;
        
        try {
        		
				list = ServerDao.getInstance().getXProductDao().queryForAll();
				
				System.out.println("product list size: "+list.size());
	        
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXProducts()  ERROR: "+e.getMessage());
        }          
        return (ArrayList<Product>) list;
    }    	
	
    
    
    
	/**
	 * Matches on active set to true, so only active products are returned; null on failure.
	 */
	public static List<Product> getXProductsActive(){
		
 		Product xproduct = new Product();
		xproduct.setActive( true );
		 
		List<Product> list;
		     
		try {
			list = ServerDao.getInstance().getXProductDao().queryForMatching(xproduct);
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXProductsActive() ERROR: "+e.getMessage());
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Two steps: a raw query collects the POS ident ids of all devices of the company, then each
	 * id is loaded with queryForId, so n idents cost n + 1 queries. An ident deleted between the
	 * two steps comes back null from queryForId and is added as null. The list is empty on failure
	 * or no match.
	 */
	public static List<DevicePosIdent> getDeviceIdentForCompany( Company company ){
		List<DevicePosIdent> retVal = new ArrayList<DevicePosIdent>();
		try {
			GenericRawResults<String[]> res = FapDao.getInstance().getDevicePosIdentDao().queryRaw(
					"select dip.id from fap_device_pos_ident dip join fap_device d on dip.device_id=d.id where d.company_id=" + company.getId(), new String[0] );
			if( res != null ){
				List<String[]> devs = res.getResults();
				if( devs != null && devs.size() > 0 ){
					for( String[] row : devs ){
						retVal.add( FapDao.getInstance().getDevicePosIdentDao().queryForId( Long.parseLong( row[0] ) ) );
					}
					return retVal;
				}
			}		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retVal;	
	}
	
	/**
	 * Returns the first POS ident row for the device, or null. A null device throws before the
	 * try.
	 */
	public static DevicePosIdent getDeviceIdent( Device device ){
		DevicePosIdent filter = new DevicePosIdent();
		filter.setDeviceId( device.getId() );
		try {
			List<DevicePosIdent> res = FapDao.getInstance().getDevicePosIdentDao().queryForMatching( filter );
			if( res != null && res.size() > 0 ){
				return res.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Merges the active products with the products named by licences of the device with this uuid.
	 * The Hashtable is keyed by product id, so each product appears once, and a licence's product
	 * replaces an active product with the same id. Hashtable.values() has no defined order, so the
	 * list order can vary between calls. Returns null on failure.
	 */
	public static List<Product> getXProductsActiveAndPurchased( String uuid ){
		
		Hashtable< Integer, Product > uniqueProducts = new Hashtable< Integer, Product >();
 		
		Product xproduct = new Product();
		xproduct.setActive( true );
		
		try {
			List<Product> list = ServerDao.getInstance().getXProductDao().queryForMatching(xproduct);
			
			for( Product p : list ){
				uniqueProducts.put( p.getId(), p );
			}
			
			Device xdevice = getXDeviceFromUuid( uuid );
	
			Licence licence = new Licence();
			
			licence.setDevice( xdevice );
			
			List<Licence> licences = ServerDao.getInstance().getXLicenceDao().queryForMatching( licence );
			
			for( Licence l : licences ){
				if( l.getProduct() != null ){
					uniqueProducts.put( l.getProduct().getId(), l.getProduct() );
				}
			}
			return new ArrayList< Product >( uniqueProducts.values() );
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXProductsActive() ERROR: "+e.getMessage());
			e.printStackTrace();
		}
		
		return null ;
	}	
	
	/**
	 * Matches on active set to true and returns those services, or null when the query fails.
	 */
	public static List<Service> getXServicesActive(){
		
 		Service xservice = new Service();
		xservice.setActive( true );
		 
		List<Service> list;
		     
		try {
			list = ServerDao.getInstance().getXServiceDao().queryForMatching(xservice);
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXServicesActive() ERROR: "+e.getMessage());
			list = null;
		}
		return list;
	}    
    
    /**
     * Returns every service row, or null when the query fails, because list keeps its initial
     * null.
     */
    public static ArrayList<Service> getXServices(String productCategory) {
    	
        List<Service> list = null;
        
        try {
        		
				list = ServerDao.getInstance().getXServiceDao().queryForAll();
				
				System.out.println("service list size: "+list.size());
	        
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getXServices()  ERROR: "+e.getMessage());
        }          
        return (ArrayList<Service>) list;
    }    	
    
	/**
	 * Lists products with their localized name and description for the current locale. It adds a
	 * category filter for the three known category names and requires discontinued to be true.
	 * Each row also calls getProductImagePath and getProductCurrency, so one product costs two
	 * more queries. The result is never null; on failure it holds the products mapped so far.
	 */
	public static ArrayList<ProductDTO> getProducts(String productCategory) {

    	ArrayList<ProductDTO> productList = new ArrayList<ProductDTO>(); 
    	
        try {
        	
        	String query = "SELECT vtiger_products.productid, tvc_info_product_local.name ,vtiger_products.productcategory, "
        			+ "vtiger_products.unit_price, vtiger_products.discontinued, vtiger_productcf.cf_843, "
        			+ "tvc_info_product_local.description, vtiger_productcf.cf_861, vtiger_productcf.cf_875, "
        			+ "vtiger_productcf.cf_877, vtiger_products.product_no ";
    		query = query + "FROM vtiger_products ";
    		query = query +	"INNER JOIN vtiger_productcf ";
    		query = query +	"ON vtiger_products.productid = vtiger_productcf.productid ";
    		query = query + "INNER JOIN  tvc_info_product_local ";
    		query = query +	"ON vtiger_products.productid = tvc_info_product_local.product_id ";
    		query = query + "WHERE tvc_info_product_local.language='"+VtigerUtil.getLocale()+"'";
            
        	// Only the three listed names add a filter; any other name lists every category. A
        	// null category throws NullPointerException at the switch, and the catch returns the
        	// empty list.
        	switch(productCategory){
        		case "CRM Applications":
        			query = query + " AND productcategory='CRM Applications'";
        			break;
        		case "Hardware":
        			query = query + " AND productcategory='Hardware'";
        			break;
        		case "Software":
        			query = query + " AND productcategory='Software'";
        			break;
        		default:
        	}
        	
        	query = query + " AND discontinued=true";
        	
            query = query + " order by productid ";
            
            System.out.println("===========================");
            System.out.println(query);
            System.out.println("===========================");

            GenericRawResults<String[]> resultDb = 
            			ServerDao.getInstance().getProductDao().queryRaw( query );
            
            List<String[]> result = resultDb.getResults();	
            
            
            if( result.size() > 0 ){
            	
            	for( String[] prod : result ){

            		// Columns in select order: 0 id, 1 name, 2 category, 3 unit price, 4
            		// discontinued, 5 apk path, 6 description, 7 old-POS flag, 8 version, 9
            		// package name, 10 product number.
            		int productId = Integer.valueOf( prod[0] );
            		boolean active = false;
            		int isOldPos = 0;
            		
            		ProductDTO prodDto = new ProductDTO();
            		prodDto.setName(prod[1]);
            		prodDto.setDescription(prod[6]);
            		prodDto.setId(productId);
            		
            		prodDto.setImageName( getProductImagePath( productId ));
            		
            		prodDto.setCategory( prod[2] );
            		
            		// A null or empty price becomes 0.00 rather than failing the parse.
            		if( (prod[3] != null) && !(prod[3].equals("")) ){
            			prodDto.setPrice( Double.valueOf( prod[3] ));
            		}else{
            			prodDto.setPrice(0.00);
            		}
            		
            		// active is true only when the discontinued column reads 1; any other number
            		// leaves it false.
            		if( Integer.valueOf(prod[4]) == 1 ){
            			active = true;
            		}
            		
            		prodDto.setActive( active );
            		prodDto.setApkPath( prod[5] );
            		
            		prodDto.setCurrency( getProductCurrency( productId ));
            		
            		// A null flag throws NumberFormatException here, and the outer catch returns
            		// the products gathered before this row.
            		isOldPos = Integer.valueOf( prod[7] );
            		
                	if( isOldPos == 1 ){
                		prodDto.setIsOldPosApplication(true);
                	}else{
                		prodDto.setIsOldPosApplication(false);
                	}
                	
            		prodDto.setVersion( prod[8] );
            		prodDto.setPackageName( prod[9] );
            		
            		prodDto.setProductNo(prod[10]);
            		
                	productList.add(prodDto);
					Log.set(VtigerUtil.class.getSimpleName(), "getProductsByType() found product: "+prod[0]);
            	}
            	
				return productList;
            }else{
				Log.set(VtigerUtil.class.getSimpleName(), "getProductsByType() products not found");
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getProducts()  ERROR: "+e.getMessage());
        }
        
        return productList;
       
	}	
	

	
    /**
     * Returns the service only when exactly one row has this id, otherwise null.
     */
    public static Service getXServiceById( int id ){
    	
    	Service xservice = new Service();
    	
    	xservice.setId(id);  
    	
        try {
			List<Service> list = ServerDao.getInstance().getXServiceDao().queryForMatching(xservice);
			
			if( list.size() == 1 ){
				return list.get(0);
			}
        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXServiceById( "+id+" ) ERROR: "+e.getMessage());
        }    	
        
        return null;
    }	
    
    
    /**
     * Same rule as getXDeviceFromId: the device only for exactly one row with this id, otherwise
     * null.
     */
    public static Device getXDeviceById( int id ){
    	
    	Device xdevice = new Device();
    	
    	xdevice.setId(id);  
    	
        try {
			List<Device> list = ServerDao.getInstance().getXDeviceDao().queryForMatching(xdevice);
			
			if( list.size() == 1 ){
				return list.get(0);
			}
        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXDeviceById( "+id+" ) ERROR: "+e.getMessage());
        }    	
        
        return null;
    }        
    
	/**
	 * Inserts one product default app row; an SQLException gives false.
	 */
	public static boolean createProductDefApp( ProductDefApp prod ){
		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;

		try {
			sd.getFapProductDefAppDao().create(prod);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}			
		return retVal;
	}
	
	/**
	 * Inserts one application row; an SQLException gives false.
	 */
	public static boolean createApplication( Application app ){
		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;

		try {
			sd.getFapApplicationDao().create(app);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}			
		return retVal;
	}	
	
	
	/**
	 * Inserts one product description row; an SQLException gives false.
	 */
	public static boolean createProductDescription( ProductDescription descr ){
		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;

		try {
			sd.getFapProductDescriptionDao().create(descr);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}			
		return retVal;
	}	
	
	
	/**
	 * Inserts one market row; an SQLException gives false.
	 */
	public static boolean createMarket( Market market ){
		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;

		try {
			sd.getFapMarketDao().create(market);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}			
		return retVal;
	}		
	
	
	/**
	 * Inserts one language row; an SQLException gives false.
	 */
	public static boolean createLanguage( Language lang ){
		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;

		try {
			sd.getFapLanguageDao().create(lang);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}			
		return retVal;
	}
	
	/**
	 * Inserts one code row; an SQLException gives false.
	 */
	public static boolean createXCode( Code xcode ){
		
		ServerDao sd = ServerDao.getInstance();	
		boolean retVal = true;

		try {
			sd.getXCodeDao().create(xcode);
		} catch (SQLException ex) {
			retVal = false;
			ex.printStackTrace();
		}			
		return retVal;
	}		
	
	/**
	 * Returns the first code with this akod that is not marked used, or null. ORMLite's matcher
	 * leaves out fields holding their default value, so a false used flag may not reach the query.
	 * The loop checks getUsed() itself, so the result never includes a used code.
	 */
	public static Code getXCodeByAcode( String akod ){
		Code xcode = new Code();
		xcode.setAkod(akod);
		xcode.setUsed(false);
		Code code = null;	
		try{
			List< Code > list = ServerDao.getInstance().getXCodeDao().queryForMatching(xcode);
			List< Code > codes = new ArrayList<Code>();
			for(Code cx : list){
				if( cx.getUsed() == false ){
					codes.add(cx);
				}
			}
			if( codes.size() >= 1 ){
				code = codes.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getXCodeByAcode( "+akod+" ) ERROR: "+ex.getMessage());
		}		
		return code;
	}
	
	/**
	 * Writes the code back by id, for example after its used flag has been set; only an exception
	 * gives false.
	 */
	public static boolean updateXCode( Code xcode ){
		boolean retVal = true;
		try {
			ServerDao.getInstance().getXCodeDao().update( xcode );
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "updateXCode ERROR: "+e.getMessage());
			retVal = false;
		}
		return retVal;		
	}

	/**
	 * Looks up the language whose id equals the id of the service's market, and returns it only
	 * for exactly one match. A null market throws before the try.
	 */
	public static Language getFapLanguage( Service service ){		
		Language lang = new Language();
		lang.setId( service.getMarket().getId() );
		
		try{
			List< Language > list = ServerDao.getInstance().getFapLanguageDao().queryForMatching( lang );
			if( list.size() == 1 ){
				return list.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapLanguage( service.getMarketId: "+service.getMarket().getId()+" ) ERROR: "+ex.getMessage());
		}
		
		return null;		
	}
	
	/**
	 * Same rule for a product: the language whose id equals the product's market id, exactly one
	 * match or null.
	 */
	public static Language getFapLanguage( Product product ){		
		Language lang = new Language();
		lang.setId( product.getMarket().getId() );
		try{
			List< Language > list = ServerDao.getInstance().getFapLanguageDao().queryForMatching( lang );
			if( list.size() == 1 ){
				return list.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapLanguage( product.getMarketId: "+product.getMarket().getId()+" ) ERROR: "+ex.getMessage());
		}
		return null;		
	}	
	
	/**
	 * Finds the language by its code and returns it only when exactly one row carries that code.
	 */
	public static Language getFapLanguage( String code ){		
		Language lang = new Language();
		lang.setCode( code );
		try{
			List< Language > list = ServerDao.getInstance().getFapLanguageDao().queryForMatching( lang );
			if( list.size() == 1 ){
				return list.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapLanguage( "+code+" ) ERROR: "+ex.getMessage());
		}
		return null;		
	}	
	
	/**
	 * Matches on product and language together and returns the description only for exactly one
	 * match; several rows give null.
	 */
	public static ProductDescription getFapProductDescription( Product product , Language lang ){		
		ProductDescription descr = new ProductDescription();
		descr.setProduct( product );
		descr.setLanguage( lang );
		try{
			List< ProductDescription > list = ServerDao.getInstance().getFapProductDescriptionDao().queryForMatching( descr );
			System.out.println("VtigerUtil.getFapProductDescription: list.size(): "+list.size());
			if( list.size() == 1 ){
				return list.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapProductDescription( ... ) ERROR: "+ex.getMessage());
		}
		return null;		
	}	

	/**
	 * Same rule for services: the description is returned only when exactly one row has this
	 * service and language.
	 */
	public static ServiceDescription getFapServiceDescription( Service service , Language lang ){		
		ServiceDescription descr = new ServiceDescription();
		descr.setService( service );
		descr.setLanguage( lang );
		try{
			List< ServiceDescription > list = ServerDao.getInstance().getFapServiceDescriptionDao().queryForMatching( descr );
			if( list.size() == 1 ){
				return list.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapServiceDescription( ... ) ERROR: "+ex.getMessage());
		}
		return null;		
	}

	/**
	 * A null variant is not set, so all variants of the product match. An empty result returns
	 * null rather than an empty list, so callers test for null.
	 */
	public static List< ProductDefApp > getFapProductDefAppList( Product product , String variant ){		
		ProductDefApp defApp = new ProductDefApp();
		defApp.setProduct( product );
		if( variant != null ){
			defApp.setVariant( variant );
		}
		try{
			List< ProductDefApp > list = ServerDao.getInstance().getFapProductDefAppDao().queryForMatching( defApp );
			if( list.size() != 0 ){
				return list;
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapServiceDescription( ... ) ERROR: "+ex.getMessage());
		}
		return null;		
	}	
	
	/**
	 * Returns the first default app for the product and variant. A null variant is still set here,
	 * and the matcher then leaves it out of the query, just as getFapProductDefAppList does.
	 */
	public static ProductDefApp getFapProductDefApp( Product product , String variant ){		
		ProductDefApp defApp = new ProductDefApp();
		defApp.setProduct( product );
		defApp.setVariant( variant );
		try{
			List< ProductDefApp > list = ServerDao.getInstance().getFapProductDefAppDao().queryForMatching( defApp );
			if( list.size() != 0 ){
				return list.get(0);
			}
		} catch( Exception ex ){
			Log.set(VtigerUtil.class.getSimpleName(), "getFapServiceDescription( ... ) ERROR: "+ex.getMessage());
		}
		return null;		
	}	
	
	
    /**
     * Returns the first product with this id, accepting several matches, unlike the exactly-one
     * lookups for services and devices.
     */
    public static Product getXProductById( int id ){
    	
    	Product xproduct = new Product();
     	
    	xproduct.setId(id);   
        
        try {
			List<Product> list = ServerDao.getInstance().getXProductDao().queryForMatching(xproduct);
			
			if( list.size() >= 1 ){
				return list.get(0);
			}
        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXProductById( "+id+" ) ERROR: "+e.getMessage());
        }    	
        
        return null;
    }

    /**
     * Returns the first product with this code, or null.
     */
    public static Product getXProductByCode( String code ){
    	
    	Product xproduct = new Product();
     	
    	xproduct.setCode(code);   
        
        try {
			List<Product> list = ServerDao.getInstance().getXProductDao().queryForMatching(xproduct);
			
			if( list == null ){
				return null;
			}

			if( list.size() >= 1 ){
				return list.get(0);
			}
        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getXProductByCode( "+code+" ) ERROR: "+e.getMessage());
        }    	
        
        return null;
    }    
	
    
	/**
	 * Loads one product with its localized name and description for the current locale. Only an
	 * exact single row yields a DTO; none, several, or an error give null. getUserServiceContracts
	 * calls getName on the result.
	 */
	public static ProductDTO getProductById( int paramProductId ){
		
		ProductDTO prodDto = null;

        try {
        	
        	String query = "SELECT vtiger_products.productid, tvc_info_product_local.name ,vtiger_products.productcategory, "
            			+ "vtiger_products.unit_price, vtiger_products.discontinued, vtiger_productcf.cf_843, "
            			+ "tvc_info_product_local.description, vtiger_productcf.cf_861, vtiger_productcf.cf_875, "
            			+ "vtiger_productcf.cf_877 ";
            query = query + "FROM vtiger_products ";
            query = query + "INNER JOIN vtiger_productcf ";
            query = query + "ON vtiger_products.productid = vtiger_productcf.productid ";
            query = query + "INNER JOIN  tvc_info_product_local ";
            query = query + "ON vtiger_products.productid = tvc_info_product_local.product_id ";
            query = query + "WHERE vtiger_products.productid="+paramProductId + " AND tvc_info_product_local.language='"+VtigerUtil.getLocale()+"'";

            GenericRawResults<String[]> resultDb = 
            			ServerDao.getInstance().getProductDao().queryRaw( query );
            
            List<String[]> result = resultDb.getResults();	
            
            if( result.size() == 1 ){
            	
            	for( String[] prod : result ){

            		int productId = Integer.valueOf( prod[0] );
            		boolean active = false;
            		int isOldPos = 0;
            		
            		prodDto = new ProductDTO();
            		prodDto.setName(prod[1]);
            		prodDto.setDescription(prod[6]);
            		prodDto.setId(productId);
            		prodDto.setImageName( getProductImagePath( productId ));
            		prodDto.setCategory( prod[2] );
            		
            		if( (prod[3] != null) && !(prod[3].equals("")) ){
            			prodDto.setPrice( Double.valueOf( prod[3] ));
            		}else{
            			prodDto.setPrice(0.00);
            		}
            		
            		if( Integer.valueOf(prod[4]) == 1 ){
            			active = true;
            		}
            		
            		prodDto.setActive( active );
            		prodDto.setApkPath( prod[5] );
            		
            		prodDto.setCurrency( getProductCurrency( productId ));
            		
            		isOldPos = Integer.valueOf( prod[7] );
            		
                	if( isOldPos == 1 ){
                		prodDto.setIsOldPosApplication(true);
                	}else{
                		prodDto.setIsOldPosApplication(false);
                	}
                	
            		prodDto.setVersion( prod[8] );
            		prodDto.setPackageName( prod[9] );
            		
       				Log.set(VtigerUtil.class.getSimpleName(), "getProductById() found product: "+prod[0]);
            	}
            	
				return prodDto;
            }else{
				Log.set(VtigerUtil.class.getSimpleName(), "getProductById() products not found");
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getProductById()  ERROR: "+e.getMessage());
        }
        
        return prodDto;		
	} 
	
    /**
     * Builds an image URL from the image name stored for the product. It gives the empty string
     * for an id of 0 or below, when the id does not give exactly one row, or on any error, which
     * is swallowed without logging.
     */
    public static String getProductImagePath(int productId){
    	
    	String imgPath = "";

        try {        	
        	
            if( productId > 0 ){
	        	String query = "SELECT image_name FROM fap_product ";
	            query = query + " WHERE fap_product.id = " +productId;
	            		
	            GenericRawResults<String[]> result = 
	            			ServerDao.getInstance().getAttachmentsDao().queryRaw( query );
	            
	            List<String[]> imgList = result.getResults();	
	            
	            if( imgList.size() == 1 ){
	            	
	            	for( String[] img : imgList ){
						// An image named pos.png gives VTIGER_URL followed by
						// /storage/product_images/pos.png.
						imgPath = VTIGER_URL + "/storage/product_images/" + img[0];
	            	}
	            	
					return imgPath;
	            }  
            }

        } catch (Exception e) {
        }
        
        return imgPath;  	
    }
	
    /**
     * Returns the currency value linked to a product, read from the fifth column of the joined
     * row: the product id comes first, then the currency table's columns, so index 4 is that
     * table's fourth column. It gives the empty string for ids of 0 or below, when the product
     * does not have exactly one currency relation row, or on error.
     */
    public static String getProductCurrency ( int productId ) {
    	
    	String currency = "";
    	
    	if( productId > 0 ){
	        try {        	
	        	String query = "SELECT  vtiger_productcurrencyrel.productid , vtiger_currency_info.*";
	        	query = query + "FROM vtiger_currency_info ";
	        	query = query + " INNER JOIN vtiger_productcurrencyrel ";
	        	query = query + "ON vtiger_currency_info.id = vtiger_productcurrencyrel.currencyid ";
	        	query = query + "WHERE vtiger_productcurrencyrel.productid = " +productId;	        	
	 
	            GenericRawResults<String[]> result = 
	            		ServerDao.getInstance().getAttachmentsDao().queryRaw( query );
	            
	            List<String[]> currencyList = result.getResults();	
	            
	            if( currencyList.size() == 1 ){
	            	
	            	for( String[] ss : currencyList ){
	            		currency = ss[4];	            		
						Log.set(VtigerUtil.class.getSimpleName(), "getProductCurrency("+productId+") currency: "+currency);	            		
	            	}
	            	
					return currency;
	            }  
	        } catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "getProductCurrency()  ERROR: "+e.getMessage());
	        }
    	}else{
			Log.set(VtigerUtil.class.getSimpleName(), "getProductCurrency("+productId+")"+"+ INFO: product id < 0, query not initialized");
    	}
        return currency;  	    	
    }    
    
    /**
     * Lists services from the service and service custom-field tables, filtered by category and
     * discontinued. Each row makes one more query for its currency. The result is never null; on
     * failure it holds the services mapped so far.
     */
    public static ArrayList<ServiceDTO> getServices(String serviceCategory) {

    	ArrayList<ServiceDTO> serviceList = new ArrayList<ServiceDTO>(); 
    	
        try {
        	
        	String query = "SELECT vtiger_service.serviceid, vtiger_service.servicename, vtiger_service.servicecategory, "
        			+ "vtiger_service.unit_price, vtiger_service.discontinued, vtiger_service.service_no ";
    		query = query + "FROM vtiger_service ";
    		query = query +	"INNER JOIN vtiger_servicecf ";
    		query = query +	"ON vtiger_service.serviceid = vtiger_servicecf.serviceid ";
            
            
        	switch(serviceCategory){
        		case "FreshPos usluge":
        			query = query + " WHERE servicecategory='FreshPos usluge'";
        			break;
        		default:
        	}
        	
        	query = query + " AND discontinued=true";
        	
            System.out.println("===========================");
            System.out.println(query);
            System.out.println("===========================");

            GenericRawResults<String[]> resultDb = 
            			ServerDao.getInstance().getProductDao().queryRaw( query );
            
            List<String[]> result = resultDb.getResults();	
            
            
            if( result.size() > 0 ){
            	
            	for( String[] service : result ){

            		// Columns in select order: 0 id, 1 name, 2 category, 3 unit price, 4
            		// discontinued, 5 service number.
            		int serviceId = Integer.valueOf( service[0] );
            		boolean active = false;
            		
            		ServiceDTO serviceDto = new ServiceDTO();
            		serviceDto.setId(serviceId);
            		serviceDto.setName(service[1]);
            		serviceDto.setCategory( service[2] );
            		if( (service[3] != null) && !(service[3].equals("")) ){
            			serviceDto.setPrice( Double.valueOf( service[3] ));
            		}else{
            			serviceDto.setPrice(0.00);
            		}
            		
            		if( Integer.valueOf(service[4]) == 1 ){
            			active = true;
            		}
            		serviceDto.setActive( active );
            		serviceDto.setCurrency( getServiceCurrency( serviceId ));
                	serviceDto.setServiceNo(service[5]);
            		
                	serviceList.add(serviceDto);
					Log.set(VtigerUtil.class.getSimpleName(), "getServices() found service: "+service[0]);
            	}
            	
				return serviceList;
            }else{
				Log.set(VtigerUtil.class.getSimpleName(), "getServices() service not found");
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getServices()  ERROR: "+e.getMessage());
        }
        
        return serviceList;
		
	}	
	
	/**
	 * Loads one service with its localized name for the current locale and adds its currency. Only
	 * an exact single row gives a DTO; otherwise, or on error, null.
	 */
	public static ServiceDTO getServiceById( int paramServiceId ){
		
		ServiceDTO serviceDto = null;

        try {
        	String query = "SELECT vtiger_service.serviceid, tvc_info_service_local.name ,vtiger_service.servicecategory, "
        			+ "vtiger_service.unit_price, vtiger_service.discontinued, tvc_info_service_local.description ";
    		query = query + "FROM vtiger_service ";
    		query = query +	"INNER JOIN vtiger_servicecf ";
    		query = query +	"ON vtiger_service.serviceid = vtiger_servicecf.serviceid ";
    		query = query + "INNER JOIN  tvc_info_service_local ";
    		query = query +	"ON vtiger_service.serviceid = tvc_info_service_local.service_id ";
    		query = query + "WHERE vtiger_service.serviceid="+paramServiceId + " AND tvc_info_service_local.language='"+VtigerUtil.getLocale()+"'";
            
            GenericRawResults<String[]> resultDb = 
            			ServerDao.getInstance().getProductDao().queryRaw( query );
            
            List<String[]> result = resultDb.getResults();	
            
            if( result.size() == 1 ){
            	
            	for( String[] service : result ){

            		int serviceId = Integer.valueOf( service[0] );
            		boolean active = false;
            		
            		serviceDto = new ServiceDTO();
            		serviceDto.setName(service[1]);
            		serviceDto.setId(serviceId);
            		serviceDto.setCategory( service[2] );
            		if( (service[3] != null) && !(service[3].equals("")) ){
            			serviceDto.setPrice( Double.valueOf( service[3] ));
            		}else{
            			serviceDto.setPrice(0.00);
            		}
            		
            		if( Integer.valueOf(service[4]) == 1 ){
            			active = true;
            		}
            		serviceDto.setActive( active );
            		serviceDto.setCurrency( getServiceCurrency( serviceId ));
		
            		Log.set(VtigerUtil.class.getSimpleName(), "getServiceById("+paramServiceId+") found service: "+service[0]);
            	}
				return serviceDto;
            }else{
				Log.set(VtigerUtil.class.getSimpleName(), "getServiceById("+paramServiceId+") service not found");
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getServiceById("+paramServiceId+")  ERROR: "+e.getMessage());
        }
        
        return serviceDto;		
	}     
	
    /**
     * Mirrors getProductCurrency, but follows the service's own currency_id instead of a relation
     * table. Index 4 is the currency table's fourth column, after the leading service id. It gives
     * the empty string for ids of 0 or below, when the id does not give exactly one row, or on
     * error.
     */
    public static String getServiceCurrency ( int serviceId ) {
    	
    	String currency = "";
    	
    	if( serviceId > 0 ){
	        try {        	
	        	String query = "SELECT  vtiger_service.serviceid , vtiger_currency_info.*";
	        	query = query + "FROM vtiger_currency_info ";
	        	query = query + " INNER JOIN vtiger_service ";
	        	query = query + "ON vtiger_currency_info.id = vtiger_service.currency_id ";
	        	query = query + "WHERE vtiger_service.serviceid = " +serviceId;	        	
	 
	            GenericRawResults<String[]> result = 
	            		ServerDao.getInstance().getAttachmentsDao().queryRaw( query );
	            
	            List<String[]> currencyList = result.getResults();	
	            
	            if( currencyList.size() == 1 ){
	            	
	            	for( String[] ss : currencyList ){
	            		currency = ss[4];	            		
						Log.set(VtigerUtil.class.getSimpleName(), "getServiceCurrency("+serviceId+") currency: "+currency);	            		
	            	}
	            	
					return currency;
	            }  
	        } catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "getServiceCurrency()  ERROR: "+e.getMessage());
	        }
    	}else{
			Log.set(VtigerUtil.class.getSimpleName(), "getServiceCurrency("+serviceId+")"+"+ INFO: service id < 0, query not initialized");
    	}
        return currency;  	    	
    }    

    /**
     * Returns all business type rows sorted ascending by the cf_845 column. On failure it returns
     * the empty list created at the start.
     */
    public static ArrayList<BusinessType> getBusinessTypes(){
    	
        ArrayList<BusinessType> businessTypes = new ArrayList<BusinessType>();
        
        try {
        	
          businessTypes = (ArrayList) ServerDao.getInstance().getBusinessTypeDao().queryBuilder().orderBy("cf_845", true).query();
        	
        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getBusinessTypes()  ERROR: "+e.getMessage());
        }
        
        return businessTypes;
    }
    
    /**
     * Returns id and name pairs from the main business type table. It is never null; the list is
     * empty when there are no rows or the query fails, and a non-numeric id ends the loop through
     * the catch.
     */
    public static ArrayList<MainBusinesTypeDTO> getMainBusinessTypes(){
    	
    	ArrayList<MainBusinesTypeDTO> businessTypes = new ArrayList<MainBusinesTypeDTO>();
        
        try {
        	
        	String query = "SELECT cf_859id as id, cf_859 as naziv ";
            query = query + "FROM vtiger_cf_859 ";
            
            GenericRawResults<String[]> resultDb = 
            			ServerDao.getInstance().getBusinessTypeDao().queryRaw( query );
            
            List<String[]> result = resultDb.getResults();	
            
            
            if( result.size() > 0 ){
            	
            	for( String[] djelatnost : result ){
            		
            		MainBusinesTypeDTO mainTypeDTO = new MainBusinesTypeDTO();
            		mainTypeDTO.setId( Integer.valueOf(djelatnost[0]) );
            		mainTypeDTO.setName(djelatnost[1]);
                	businessTypes.add(mainTypeDTO);
            	}
            	
				return businessTypes;
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getMainBusinessTypes()  ERROR: "+e.getMessage());
        }
        
        return businessTypes;
        
    }  
    
    /**
     * Returns the business types of one main type, each carrying only its name. It is empty on no
     * match or failure.
     */
    public static ArrayList<BusinessType> getBusinessTypesFromMainTypeId(int mainTypeId){
    	
    	ArrayList<BusinessType> businessTypes = new ArrayList<BusinessType>();
        
        try {
        	
        	String query = "SELECT cf_845 as naziv ";
            query = query + "FROM vtiger_cf_845 ";
            query = query + "WHERE main_business_type_id="+mainTypeId;
            
            GenericRawResults<String[]> resultDb = 
            			ServerDao.getInstance().getBusinessTypeDao().queryRaw( query );
            
            List<String[]> result = resultDb.getResults();	
            
            
            if( result.size() > 0 ){
            	
            	for( String[] djelatnost : result ){
            		
            		BusinessType businessType = new BusinessType();
            		businessType.setName(djelatnost[0]);
                	businessTypes.add(businessType);
            	}
            	
				return businessTypes;
            }

        } catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getBusinessTypes()  ERROR: "+e.getMessage());
        }
        
        return businessTypes;
        
    }      
    
    
    
    /**
     * Returns the stored web-service company data for a VAT number only when exactly one row
     * matches; none or several give null.
     */
    public static CompanyInfoWsData getWsCompanyByVat( String vat ){

        try {
			
        	Log.set(VtigerUtil.class.getSimpleName(), "getWebServiceCompanyByVat()  vat param: "+vat);
        	
    		CompanyInfoWsData filter = new CompanyInfoWsData();
    		filter.setVat(vat);
    		
			List< CompanyInfoWsData > result =
					ServerDao.getInstance().getCompanyInfoWebServiceDao().queryForMatching( filter );
			
			if( result.size() == 1 ){
				Log.set(VtigerUtil.class.getSimpleName(), "getWebServiceCompanyByVat()  FOUND company");
				return result.get( 0 );
			}else{
				Log.set(VtigerUtil.class.getSimpleName(), "getWebServiceCompanyByVat() NOT FOUND");
			}
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "getWebServiceCompanyByVat()  ERROR: "+e.getMessage());
		}
        return null;
    }
 
    /**
     * Copies each field into a fresh object before inserting, so only the listed fields are stored
     * and the caller's object, with any id it carries, is not written. A null argument or any
     * exception gives false.
     */
    public static boolean createWebServiceCompany( CompanyInfoWsData paramCompany ){
    	
    	boolean success = true;
    	
		try {
			
			if( paramCompany != null ){
				
				CompanyInfoWsData company = new CompanyInfoWsData();
				
				company.setCity( paramCompany.getCity() );
				company.setCompanyDescription( paramCompany.getCompanyDescription() );
				company.setCompanyUrl( paramCompany.getCompanyUrl() );
				company.setContactNumber( paramCompany.getContactNumber() );
				company.setEmail( paramCompany.getEmail() );
				company.setHouseNumber( paramCompany.getHouseNumber() );
				company.setName( paramCompany.getName() );
				company.setStreet( paramCompany.getStreet() );				
				company.setVat( paramCompany.getVat() ); 
				company.setZip( paramCompany.getZip() );
				company.setMb( paramCompany.getMb() );
				company.setZiroRacun( paramCompany.getZiroRacun() );
				company.setBlokadaRacuna( paramCompany.getBlokadaRacuna() );
				company.setBrojDanaBlokiran( paramCompany.getBrojDanaBlokiran() );
				company.setTelefaks( paramCompany.getTelefaks() );
				company.setProvjeraPoslovanja( paramCompany.getProvjeraPoslovanja() );
				company.setVelicina( paramCompany.getVelicina() );
				company.setAktivnost( paramCompany.getAktivnost() );
				company.setCustomString( paramCompany.getCustomString() );
				company.setCustomNumber( paramCompany.getCustomNumber() );
				company.setCustomPodatak( paramCompany.getCustomPodatak() );
				company.setPredstecajnaNagodba( paramCompany.getPredstecajnaNagodba() );
				company.setGsm( paramCompany.getGsm() );
				company.setNkd2007( paramCompany.getNkd2007() );
				company.setRb( paramCompany.getRb() );
				company.setKljucneOsobe( paramCompany.getKljucneOsobe() );			
				
				ServerDao.getInstance().getCompanyInfoWebServiceDao().create( company );
			}else{
				Log.set(VtigerUtil.class.getSimpleName(), "createWebServiceCompany() PARAM COMPANY INFO IS NULL!");
				success = false;
			}
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "createWebServiceCompany()  ERROR: "+e.getMessage());
			success = false;
		}
    	
        return success;
    }   
	
    /**
     * Returns the first sequence row's id plus one, so a stored 4711 gives 4712. It returns -1
     * when the table is empty or the query fails, which is why callers test for a value above 0.
     * Reading does not advance the sequence; createAccount, createDevice and
     * createServiceContract_OLD write it back after their inserts.
     */
    public static int getNewCrmEntityIndex(){
		
		int lastIndex = -1;
        
	    try {
	    	List<CrmEntitySeq> rows = ServerDao.getInstance().getCrmEntitySeqDao().queryForAll();
	    	
			for( Iterator<CrmEntitySeq> iterator = rows.iterator(); iterator.hasNext(); ) {
				CrmEntitySeq row = iterator.next();
				lastIndex = row.getId().intValue() + 1;
				Log.set(VtigerUtil.class.getSimpleName(), "getNewCrmEntityIndex()  OLD index: "+row.getId() + " NEW index: "+lastIndex);
				break;
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	    return lastIndex;
	}
    
	/**
	 * Writes the entity row that the account, device and service contract rows hang off. Creator,
	 * owner and modifier are 1, both timestamps are now, the type is the module name and the label
	 * is the given text. The insert throws, and this returns false, when the id is already used.
	 * Callers rely on that to skip their rollback.
	 */
	private static boolean createNewEntityEntry(String moduleName, String label, int lastIndex) {
		
		boolean success = true;

		try {
			
            Log.set(VtigerUtil.class.getSimpleName(), "createNewEntityEntry()  params - module:"+moduleName+" , label: "+label+" , last index: "+lastIndex);
            
            CrmEntity entity = new CrmEntity();
            
            int adminId = 1;
            Date date = new Date();
            
            entity.setId(lastIndex);
            
            entity.setSmcreatorId(adminId);
            entity.setSmownerId(adminId);
    		entity.setModifiedBy(adminId);
    		entity.setSetType( moduleName );
    		entity.setCreatedTime(date);
    		entity.setModifiedTime(date);
    		entity.setLabel(label);
    		
    		ServerDao.getInstance().getCrmEntityDao().create(entity);
            
		} catch (Exception e) {
			e.printStackTrace();
            Log.set(VtigerUtil.class.getSimpleName(), "createNewEntityEntry ERROR: "+e.getMessage());
            success = false;
		}
        
        return success;
	}
    
	/**
	 * Inserts a session row for the DTO's session id and uuid, then one session data row linked to
	 * it. A null DTO returns true without writing anything. A failure after the first insert
	 * leaves the session row in place and returns false.
	 */
	public static boolean createSession( SessionDTO sessionDto ){
		
		boolean retVal = true;
		
		if( sessionDto != null ){
			
			try {
				
				Session session = new Session();
				
				session.setSessionId( sessionDto.getSessionId() );
				session.setUuid( sessionDto.getUuid() );
				
				ServerDao.getInstance().getSessionDao().create(session);
				
				SessionData sdata = new SessionData();
				
				// Reads the session's id after create, so it relies on the create call having set
				// that id on the object.
				sdata.setSessionId( session.getId() );
				
				sdata.setAccountAddress( sessionDto.getAccountAddress() );
				sdata.setAccountMainBusinessType( sessionDto.getAccountMainBusinessType() );
				sdata.setAccountBusinessType( sessionDto.getAccountBusinessType() );
				sdata.setAccountBuyerFirstName( sessionDto.getAccountBuyerFirstName());
				sdata.setAccountBuyerLastName( sessionDto.getAccountBuyerLastName() );
				sdata.setAccountCity( sessionDto.getAccountCity() );
				sdata.setAccountContactNumber( sessionDto.getAccountContactNumber() );
				sdata.setAccountContactPersonFirstName( sessionDto.getAccountContactPersonFirstName() );
				sdata.setAccountContactPersonLastName( sessionDto.getAccountContactPersonLastName() );
				sdata.setAccountEmail( sessionDto.getAccountEmail() );
				sdata.setAccountFiskal1Id( sessionDto.getAccountFiskal1Id() );
				sdata.setAccountHouseNumber( sessionDto.getAccountHouseNumber() );
				sdata.setAccountId( sessionDto.getAccountId() );
				sdata.setAccountName( sessionDto.getAccountName() );
				sdata.setAccountPassword( sessionDto.getAccountPassword() );
				sdata.setAccountSmsNumber( sessionDto.getAccountSmsNumber() );
				sdata.setAccountVat( sessionDto.getAccountVat() );
				sdata.setAccountZip( sessionDto.getAccountZip() );
				sdata.setSerconId( sessionDto.getSerconId() );
				sdata.setSerconLatitude( sessionDto.getSerconLatitude() );
				sdata.setSerconLongitude( sessionDto.getSerconLongitude() );
				// New session data always starts with both SMS flags false, whatever the DTO
				// holds.
				sdata.setAccountSmsSent(false);
				sdata.setAccountSmsValidated(false);
				sdata.setSmsCode(sessionDto.getSmsCode());
						
				ServerDao.getInstance().getSessionDataDao().create(sdata);

			} catch (Exception e) {
				Log.set(VtigerUtil.class.getSimpleName(), "createSession() ERROR: "+e.getMessage());
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Soft update of the data row belonging to the session with the DTO's uuid. Strings that are
	 * null or empty, and ids that are null or not above 0, keep the stored value. SMS flags
	 * overwrite whenever they are non-null, false included.
	 */
	public static boolean updateSession( SessionDTO sessionDto ){
		
		boolean retVal = true;
		
		try {
			
			// A null DTO throws at this log call inside the try, so the method returns false; the
			// null check after it only matters for non-null input.
			Log.set(VtigerUtil.class.getSimpleName(), "updateSession() "+sessionDto.getUuid());
			
			if( sessionDto != null ){
				
				Session session = new Session();
				session.setUuid( sessionDto.getUuid() );
				
				List< Session> sessionList = ServerDao.getInstance().getSessionDao().queryForMatching(session);
				
				// Only a uuid with exactly one session that has exactly one data row is updated.
				// Other cases return true with no change.
				if( sessionList.size() == 1 ){
					SessionData filterData = new SessionData();
					filterData.setSessionId( (sessionList.get(0).getId()) );
					List<SessionData> sessionDataList = ServerDao.getInstance().getSessionDataDao().queryForMatching(filterData);
					if( sessionDataList.size() == 1 ){
						SessionData sdata = sessionDataList.get(0);
						sdata.setId( sessionDataList.get(0).getId() );
						sdata.setSessionId( (sessionList.get(0).getId()) );
						
						if( (sessionDto.getAccountAddress() != null) && !(sessionDto.getAccountAddress().equals("")) ){
							sdata.setAccountAddress( sessionDto.getAccountAddress() );		
						}
						
						if( (sessionDto.getAccountMainBusinessType() != null) && !(sessionDto.getAccountMainBusinessType().equals("")) ){
							sdata.setAccountMainBusinessType( sessionDto.getAccountMainBusinessType() );	
						}
						
						if( (sessionDto.getAccountBusinessType() != null) && !(sessionDto.getAccountBusinessType().equals("")) ){
							sdata.setAccountBusinessType( sessionDto.getAccountBusinessType() );
						}
						if( (sessionDto.getAccountBuyerFirstName() != null) && !(sessionDto.getAccountBuyerFirstName().equals("")) ){
							sdata.setAccountBuyerFirstName( sessionDto.getAccountBuyerFirstName() );
						}
						if( (sessionDto.getAccountBuyerLastName() != null) && !(sessionDto.getAccountBuyerLastName().equals("")) ){
							sdata.setAccountBuyerLastName( sessionDto.getAccountBuyerLastName() );
						}
						if( (sessionDto.getAccountCity() != null) && !(sessionDto.getAccountCity().equals("")) ){
							sdata.setAccountCity( sessionDto.getAccountCity() );
						}
						if( (sessionDto.getAccountContactNumber() != null) && !(sessionDto.getAccountContactNumber().equals("")) ){
							sdata.setAccountContactNumber( sessionDto.getAccountContactNumber() );
						}
						if( (sessionDto.getAccountContactPersonFirstName() != null) && !(sessionDto.getAccountContactPersonFirstName().equals("")) ){
							sdata.setAccountContactPersonFirstName( sessionDto.getAccountContactPersonFirstName() );
						}
						if( (sessionDto.getAccountContactPersonLastName() != null) && !(sessionDto.getAccountContactPersonLastName().equals("")) ){
							sdata.setAccountContactPersonLastName( sessionDto.getAccountContactPersonLastName() );
						}
						if( (sessionDto.getAccountEmail() != null) && !(sessionDto.getAccountEmail().equals("")) ){
							sdata.setAccountEmail( sessionDto.getAccountEmail() );
						}
						if( (sessionDto.getAccountFiskal1Id() != null) && !(sessionDto.getAccountFiskal1Id().equals("")) ){
							sdata.setAccountFiskal1Id( sessionDto.getAccountFiskal1Id() );
						}	
						if( (sessionDto.getAccountHouseNumber() != null) && !(sessionDto.getAccountHouseNumber().equals("")) ){
							sdata.setAccountHouseNumber( sessionDto.getAccountHouseNumber() );		
						}	
						// An account id of 0 or below, like a null one, leaves the stored id
						// unchanged.
						if( (sessionDto.getAccountId() != null) && (sessionDto.getAccountId() > 0) ){
							sdata.setAccountId( sessionDto.getAccountId() );					
						}		
						if( (sessionDto.getAccountName() != null) && !(sessionDto.getAccountName().equals("")) ){
							sdata.setAccountName( sessionDto.getAccountName() );						
						}		
						if( (sessionDto.getAccountPassword() != null) && !(sessionDto.getAccountPassword().equals("")) ){
							sdata.setAccountPassword( sessionDto.getAccountPassword() );					
						}	
						if( (sessionDto.getAccountSmsNumber() != null) && !(sessionDto.getAccountSmsNumber().equals("")) ){
							sdata.setAccountSmsNumber( sessionDto.getAccountSmsNumber() );		
						}	
						if( (sessionDto.getAccountVat() != null) && !(sessionDto.getAccountVat().equals("")) ){
							sdata.setAccountVat( sessionDto.getAccountVat() );					
						}	
						if( (sessionDto.getAccountZip() != null) && !(sessionDto.getAccountZip().equals("")) ){
							sdata.setAccountZip( sessionDto.getAccountZip() );					
						}		
						if( (sessionDto.getSerconId() != null) && (sessionDto.getSerconId() > 0) ){
							sdata.setSerconId( sessionDto.getSerconId() );					
						}	
						if( (sessionDto.getSerconLatitude() != null) && !(sessionDto.getSerconLatitude().equals("")) ){
							sdata.setSerconLatitude( sessionDto.getSerconLatitude() );						
						}				
						if( (sessionDto.getSerconLongitude() != null) && !(sessionDto.getSerconLongitude().equals("")) ){
							sdata.setSerconLongitude( sessionDto.getSerconLongitude() );						
						}
						if( sessionDto.getAccountSmsSent() != null ){
							boolean smsSent = false;
							if ( sessionDto.getAccountSmsSent() ){
								smsSent = true;
							}
							sdata.setAccountSmsSent( smsSent );		
						}
						if( sessionDto.getAccountSmsValidated() != null ){
							boolean smsValidated = false;
							if ( sessionDto.getAccountSmsValidated() ){
								smsValidated = true;
							}
							sdata.setAccountSmsValidated( smsValidated );		
						}
						if( (sessionDto.getSmsCode() != null) && !(sessionDto.getSmsCode().equals("")) ){
							sdata.setSmsCode( sessionDto.getSmsCode() );						
						}			
											
						ServerDao.getInstance().getSessionDataDao().update(sdata);
					}
				}
			}
			
		} catch (Exception e) {
			Log.set(VtigerUtil.class.getSimpleName(), "updateSession() ERROR: "+e.getMessage());
			retVal = false;
		}
		
		return retVal;
	}	
	
	/**
	 * Uses the first session found for the uuid, even if there are several, and needs exactly one
	 * data row for it. It returns a DTO filled from both rows, or null when either lookup fails.
	 */
	public static SessionDTO getSessionData( String uuid ){
		
        try {
        	
        	Session filter = new Session();
        	filter.setUuid(uuid);
			
			List< Session > sessionList = ServerDao.getInstance().getSessionDao().queryForMatching(filter);
			
			if( sessionList.size() > 0 ){
				
				SessionData filterData = new SessionData();
				filterData.setSessionId( (sessionList.get(0).getId()) );
				
				List<SessionData> sessionDataList = ServerDao.getInstance().getSessionDataDao().queryForMatching(filterData);
				
				if( sessionDataList.size() == 1 ){

					SessionData dbData = sessionDataList.get(0);
					SessionDTO dto = new SessionDTO();
					
					dto.setSessionId( sessionList.get(0).getSessionId() ); 
					dto.setAccountAddress( dbData.getAccountAddress() );
					dto.setAccountMainBusinessType( dbData.getAccountMainBusinessType() );
					dto.setAccountBusinessType( dbData.getAccountBusinessType() );
					dto.setAccountBuyerFirstName( dbData.getAccountBuyerFirstName() );
					dto.setAccountBuyerLastName(dbData.getAccountBuyerLastName() );
					dto.setAccountCity( dbData.getAccountCity() );
					dto.setAccountContactNumber( dbData.getAccountContactNumber() );
					dto.setAccountContactPersonFirstName( dbData.getAccountContactPersonFirstName() );
					dto.setAccountContactPersonLastName( dbData.getAccountContactPersonLastName() );
					dto.setAccountEmail(dbData.getAccountEmail() );
					dto.setAccountFiskal1Id( dbData.getAccountFiskal1Id() );
					dto.setAccountHouseNumber( dbData.getAccountHouseNumber() );
					dto.setAccountId( dbData.getAccountId() );
					dto.setAccountName( dbData.getAccountName() );
					dto.setAccountPassword( dbData.getAccountPassword() );
					dto.setAccountSmsNumber( dbData.getAccountSmsNumber() );
					dto.setAccountVat( dbData.getAccountVat() );
					dto.setAccountZip( dbData.getAccountZip() );
					dto.setSerconId( dbData.getSerconId() );
					dto.setSerconLatitude( dbData.getSerconLatitude() );
					dto.setSerconLongitude( dbData.getSerconLongitude() ); 
					dto.setUuid( sessionList.get(0).getUuid() ); 					
					dto.setSerconLatitude( dbData.getSerconLatitude() );
					dto.setSerconLongitude( dbData.getSerconLongitude() );
					dto.setSerconId( dbData.getSerconId() );
					dto.setAccountSmsSent( dbData.getAccountSmsSent() );
					dto.setAccountSmsValidated( dbData.getAccountSmsValidated() );
					dto.setSmsCode( dbData.getSmsCode() );
					
					return dto;
				}
				
			}
						
				
        } catch (Exception e) {
            Log.set(VtigerUtil.class.getSimpleName(), "getSessionData() ERROR: "+e.getMessage());
        }        
		return null;
	
	}
	
	/**
	 * Returns all application rows, or null on failure. The cast assumes the builder's result list
	 * is an ArrayList.
	 */
	public static ArrayList<Application> getApplicationList () {
		ArrayList<Application> list;
		try {
			QueryBuilder<Application, Long> qBuilder = ServerDao.getInstance().getApplicationDao().queryBuilder();
			list = (ArrayList<Application>) qBuilder.query();
		}
		catch ( Exception ex) {
			Log.set(VtigerUtil.class.getSimpleName(), "getApplicationList() ERROR: "+ex.getMessage());
			list =  null;
		}
		return list;
	}
	
	/**
	 * Tells whether the device already holds a licence for any product in the same product group
	 * as prod, counting only licences whose status is neither NEAKTIVNO nor REMOVE. On any failure
	 * it answers true, so callers treat an error as "already on the device".
	 */
	public static boolean isProductOnDevice( Product prod , Device dev ){
	
		boolean ret = false;
		
		int devID = dev.getId();
		int prodID = prod.getId();

		// A licence for a different product in the same group counts too. If product A and product
		// B share a group and the device has an active licence for B, asking about A also returns
		// true.
		String sql = " select count(*)as num from fap_licence where device_id = "+devID+" and status not in ('NEAKTIVNO','REMOVE') " +
					 " and  product_id    in (select " +
				     "                    id from fap_product where  product_group in (select distinct product_group from fap_product where id = "+prodID+" )) ";

		System.out.println("=== isProductOnDevice ===");
		System.out.println(sql+" ;");
				
		try{
			GenericRawResults<String[]> resultDb = 
        			ServerDao.getInstance().getDeviceDao().queryRaw( sql );
			
			List<String[]> result = resultDb.getResults();
			if( result != null ){
				// The count comes back as text, so "0" gives false and "3" gives true. An empty
				// result list makes get(0) throw, and the catch turns that into true.
				int num = Integer.valueOf(result.get(0)[0]);
				System.out.println(">>> VtigerUtil.isProductOnDevice num: "+num);
				if( num == 0 ) {
					ret = false;
				} else {
					ret = true;
				}
			}
		} catch( Exception ex ){
			ex.printStackTrace();
			ret = true;
		}

		return ret;

	}
	
	/**
	 * Returns every licence of the company whatever its status, or null when the query fails.
	 */
	public static ArrayList<Licence> getLicencesByCompany( Company company ){
		Licence find = new Licence();
		find.setCompany( company );
		ArrayList<Licence> list;
		try{
			list = (ArrayList< Licence >) ServerDao.getInstance().getXLicenceDao().queryForMatching(find);
		}catch(Exception ex){
			ex.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * Turns text into an int, with 0 for anything that does not parse: "12" gives 12, while null
	 * and "abc" both give 0. The raw rows below use this so a null column does not stop the
	 * mapping.
	 */
	static int getInt( String s ){
		int i = 0;
		try{
			i = Integer.valueOf( s );
		}catch(Exception x){
		}
		return i;
	}
	
	/**
	 * Loads the company's licences whose status is AKTIVNO, NEW, ACTIVE, ACTIVE2 or WARNING
	 * through raw SQL and maps each row into a Licence. Every row makes one more query for its
	 * device. On failure the list holds the licences mapped before the error.
	 */
	public static ArrayList<Licence> getLicencesActiveByCompany( Company company ){
		ArrayList<Licence> list = new ArrayList<Licence>();
		String sql = "select id, " +
				" product_name, " +
				" contract_number,  " +
				" subject, " +
				" broj_mjeseci, " +
				" start_date, " +
				" end_date, " +
				" due_date, " +
				" company_id, " +
				" device_id, " +
				" product_id, " +
				" service_id," +
				"parent_licence_id, " +
				" kategorija, " +
				" aktivacijski_kod, " +
				" sale_order, " +
				" invoice, " +
				" status, " +
				" pending, " +
				" partner_id, " +
				" oe_id, " +
				" licence_code, " +
				" status_activate, " +
				" status_takeover, " +
				" status_renew, " +
				" status_sleep from fap_licence where company_id = "+company.getId() + " and status in ('AKTIVNO','NEW','ACTIVE','ACTIVE2','WARNING')";
		
		System.out.println(sql);
		
		try{
			 GenericRawResults<String[]> resultDb = ServerDao.getInstance().getXLicenceDao().queryRaw( sql );
			
			 List<String[]> result = resultDb.getResults();
			 System.out.println("result.size() "+result.size() );
			 if( result.size() > 0 ){
				for( String []s : result ){
					// Columns are read with a running index, so each setter must stay at the same
					// position as its column in the select list. Adding a column means adding its
					// setter at the matching place.
					int index = 0;
					Licence lic = new Licence();
					lic.setId(getInt(s[index++]));
					lic.setProductName(s[index++]);
					lic.setContractNumber(s[index++]);
					lic.setSubject(s[index++]);
					lic.setBrojMjeseci(getInt(s[index++]));
					lic.setStartDateTS(s[index++]);
					lic.setEndDateTS(s[index++]);
					lic.setDueDateTS(s[index++]);
					lic.setCompanyId(getInt(s[index++]));
					String xdevid = s[index++];
					// A null device column becomes 0 through getInt before the device lookup.
					int devid = getInt(xdevid);
					Device dev = VtigerUtil.getXDeviceById(devid);
					lic.setDevice( dev );
					lic.setProductId(getInt(s[index++])); 
					lic.setServiceId( getInt(s[index++]) );
					lic.setParentLicenceId(getInt( s[index++]) );
					lic.setKategorija( s[index++] );
					lic.setAktivacijskiKod( s[ index++] );
					lic.setSaleOrder( s[index++] );
					lic.setInvoice( s[index++] );
					lic.setStatus( s[index++] );
					lic.setPending( s[index++] );
					lic.setPartnerId( getInt(s[index++]) );
					lic.setOeId( getInt( s[index++] ) );
					lic.setLicenceCode( s[index++] );
					lic.setStatusActivate( s[index++] );
					lic.setStatusTakeover( s[index++] );
					lic.setStatusRenew( s[index++] );
					lic.setStatusSleep( s[index++] );
					list.add(lic);
				}
			 }
		} catch( Exception x ){
			x.printStackTrace();
		}
		return list;
	}	
	
	/**
	 * Lists licences pending RENEW whose display_ts is more than the given number of minutes old,
	 * with their licence code and the tenant id of their company. Each row is id, age in minutes,
	 * display_ts, now, status, pending, licence code and tenant id. Null on failure.
	 */
	public static List<String[]> getRenewList( int minutes ){
		List<String[]> results;
		try {
			String query = " select fap_licence.id , TIMESTAMPDIFF( MINUTE , display_ts , NOW() ) as min , display_ts , now() , status , pending , " +
						   " licence_code , tenant_id " +
						   " from fap_licence left join fap_company on fap_licence.company_id = fap_company.id  where pending='RENEW' "+
						   " and TIMESTAMPDIFF( MINUTE , display_ts , NOW() ) > "+minutes;
			GenericRawResults<String[]> result = 
					ServerDao.getInstance().getProductDao().queryRaw( query );
			
			results = result.getResults();								
		} catch (Exception x) {
			x.printStackTrace();
			results = null;
		}
		return results;
	}
	
	/**
	 * Returns every configuration row as name, value and description, or null when the query
	 * fails.
	 */
	public static List<String[]> getFAPConfig(){
		List<String[]> results;
		try {
			String query = " select name , value , descr from fap_config ";
			GenericRawResults<String[]> result = 
					ServerDao.getInstance().getProductDao().queryRaw( query );
			
			results = result.getResults();								
		} catch (Exception x) {
			x.printStackTrace();
			results = null;
		}
		return results;		
	}
	
	/**
	 * Test-and-set on the renewLastChk configuration row in a single UPDATE. The value becomes now
	 * only when it is more than minutes old, and the row count is returned. With minutes 10 and a
	 * value 15 minutes old, the call returns 1; a second call right after returns 0 because the
	 * value was just reset. -1 means the update failed.
	 */
	public static int canRenew( int minutes ){
		int updateRaw;
		try{
			String query = " update fap_config set value = now() where name = 'renewLastChk' and TIMESTAMPDIFF( MINUTE , value , now() ) > "+minutes;
			updateRaw = ServerDao.getInstance().getProductDao().updateRaw( query );
		} catch( Exception x ){
			x.printStackTrace();
			updateRaw = -1;
		}
		return updateRaw;
	}
	
	/**
	 * Returns the company's licence messages newest first, nine columns per row from id to button
	 * text, or null on failure.
	 */
	public static List<String[]> getMsgList( int company_id ){
		List<String[]> results;
		try {
			String query = " select id , uuid , company_id , licence_code , msgid , tscreated , tsreaded , title , buttontext from fap_lic_msg " + 
		                   " where company_id = "+company_id+" order by tscreated desc";
			GenericRawResults<String[]> result = 
					ServerDao.getInstance().getProductDao().queryRaw( query );
			
			results = result.getResults();					
		} catch (Exception x) {
			x.printStackTrace();
			results = null;
		}
		return results;
	}
	
	/**
	 * Same columns and order as getMsgList, selected by licence code, which is bound to the ?
	 * parameter.
	 */
	public static List<String[]> getMsgListForLicenceCode( String licenceCode ){
		List<String[]> results;
		try {
			String query = " select id , uuid , company_id , licence_code , msgid , tscreated , tsreaded , title , buttontext from fap_lic_msg " +  
		                   " where licence_code = ? order by tscreated desc ";
			GenericRawResults<String[]> result = 
					ServerDao.getInstance().getProductDao().queryRaw( query , new String[]{ licenceCode });
			
			results = result.getResults();					
		} catch (Exception x) {
			x.printStackTrace();
			results = null;
		}
		return results;
	}
	
	/**
	 * Marks the device's messages as read by setting tsreaded to now. Only rows that still hold
	 * the literal 2000-01-01 00:00:00 value change, so a message already read keeps its first read
	 * time. Errors are printed only.
	 */
	public static void licenceMsgSetForUuidReaded( String uuid ){
		try{
			String query = " update fap_lic_msg SET tsreaded = now() where tsreaded = \'2000-01-01 00:00:00\' and uuid = ? ";
			System.out.println("### "+query);
			ServerDao.getInstance().getProductDao().updateRaw( query , new String[]{uuid});
		} catch( Exception x ){
			x.printStackTrace();
		}
	}
	
	/**
	 * Returns every message for the uuid, including the msg body column that the list queries
	 * leave out, or null on failure.
	 */
	public static List<String[]> licenceMsgGetForUuid( String uuid ){
		List<String[]> results;
		try{
			String query = " select id , uuid , company_id , licence_code , msgid , tscreated , tsreaded , title , buttontext , msg from fap_lic_msg where uuid = ? ";
			GenericRawResults<String[]> result = 
					ServerDao.getInstance().getProductDao().queryRaw( query , new String[]{uuid});
			results = result.getResults();					
		}catch(Exception x){
			x.printStackTrace();
			results = null;
		}
		return results;
	}	
	
}

/*
 * Gives callers across the program one shared source of ORMLite DAOs for the tables of this
 * package and of sydaria.freshapdao.model. getInstance returns the single ServerDao. Each getter
 * checks its own field under the instance lock, builds the DAO on first use with
 * DaoManager.createDao and returns the cached one afterwards. Every DAO is bound to the pooled
 * JDBC source that getConnectionSource builds from the ServerConfig properties db.url, db.username
 * and db.password. Creation failures are printed rather than thrown, so a getter can return null
 * and tries again on its next call.
 */
package sydaria.crmdao.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import sydaria.crmdao.util.ServerConfig;
import sydaria.freshapdao.model.ActionLog;
import sydaria.freshapdao.model.AddAccount;
import sydaria.freshapdao.model.Application;
import sydaria.freshapdao.model.Code;
import sydaria.freshapdao.model.Company;
import sydaria.freshapdao.model.Device;
import sydaria.freshapdao.model.Language;
import sydaria.freshapdao.model.Licence;
import sydaria.freshapdao.model.LicenceMsg;
import sydaria.freshapdao.model.Market;
import sydaria.freshapdao.model.PreparedMsg;
import sydaria.freshapdao.model.Product;
import sydaria.freshapdao.model.ProductDefApp;
import sydaria.freshapdao.model.ProductDefService;
import sydaria.freshapdao.model.ProductDescription;
import sydaria.freshapdao.model.SMS;
import sydaria.freshapdao.model.Service;
import sydaria.freshapdao.model.ServiceDescription;
import sydaria.freshapdao.model.Session;
import sydaria.freshapdao.model.SessionData;

/**
 * Singleton that lazily creates and caches the DAOs for each table,
 * all sharing one pooled connection source.
 */
public class ServerDao {

	/**
	 * Set only by getInstance and never cleared or reassigned afterwards; every caller shares this
	 * one object.
	 */
	private static ServerDao instance;
	/**
	 * Null until the first getConnectionSource call succeeds; from then on every DAO created in
	 * this class is bound to this same pooled source, which is never closed or replaced here.
	 */
	private ConnectionSource connFactory;
	
	/**
	 * Each DAO field starts null and is filled only by its matching getter; a field left null by a
	 * failed creation is how the getter knows to try again.
	 */
	private Dao<CrmEntitySeq, Long> crmEntitySeqDao;
	private Dao<CrmEntity, Long> crmEntityDao;
	
	private Dao<Account, Long> accountDao;
	private Dao<AccountExtra, Long> accountExtraDao;
	private Dao<AccountBillads, Long> accountBilladsDao;
	
	private Dao<Code, Long> xcodeDao;
	private Dao<Company, Long> xcompanyDao;
	private Dao<Device, Long> xdeviceDao;
	private Dao<Product, Long> xproductDao;
	private Dao<Service, Long> xserviceDao;
	private Dao<Licence, Long> xlicenceDao;
	private Dao<ActionLog, Long> actionLogDao;
	
	private Dao<ProductTaxRel, Long> productTaxRelDao;
	private Dao<ProductCurrencyRel, Long> productCurrencyRelDao;
	private Dao<ProductLocal, Long> productLocalDao;
	private Dao<ServiceLocal, Long> serviceLocalDao;
	
	private Dao<ServiceExtra, Long> serviceExtraDao;
	/**
	 * Holds the DAO for DeviceOLD, not Device; getDeviceDao returns this one, while getXDeviceDao
	 * serves the Device class.
	 */
	private Dao<DeviceOLD, Long> deviceDao;
	private Dao<DeviceExtra, Long> deviceExtraDao;
	private Dao<ServiceContract, Long> serviceContractDao;
	private Dao<ServiceContractExtra, Long> serviceContractExtraDao;
	
	/**
	 * FapCompanyDao and xcompanyDao both map Company on the same connection source but are filled
	 * by different getters, getFapCompanyDao and getXCompanyDao; FapCodeDao and xcodeDao pair the
	 * same way for Code.
	 */
	private Dao<Company, Long> FapCompanyDao;
	/**
	 * ApplicationDao and FapApplicationDao both map Application; getApplicationDao fills the first
	 * and getFapApplicationDao the second.
	 */
	private Dao<Application, Long> ApplicationDao;
	private Dao<Application, Long> FapApplicationDao;
	private Dao<Code, Long> FapCodeDao;
	private Dao<Market, Long> FapMarketDao;
	private Dao<ProductDefApp, Long> FapProductDefAppDao;
	private Dao<ProductDefService, Long> FapProductDefServiceDao;
	private Dao<ProductDescription, Long> FapProductDescriptionDao;
	
	private Dao<ServiceDescription, Long> FapServiceDescriptionDao;
	
	
	private Dao<AddAccount, Long> FapAddAccountDao;
	
	private Dao<Language, Long> FapLanguageDao;
	
	private Dao<Session, Long> sessionDao;
	private Dao<SessionData, Long> sessionDataDao;
	
	private Dao<PreparedMsg, Long> preparedMsgDao;
	
	private Dao<LicenceMsg, Long> LicenceMsgDao;
	
	
	private Dao<SMS, Long> SMSDao;

	private Dao<BusinessType, Long> businessTypeDao;
	private Dao<CompanyInfoWsData, Long> companyInfoWebServiceDao;

	private Dao<Attachment, Long> attachmentsDao;
	
	/**
	 * These hold the DAOs for ServiceOLD, ProductOLD and ProductExtra, returned by getServiceDao,
	 * getProductDao and getProductExtraDao.
	 */
	private Dao<ServiceOLD, Long> serviceDao;
	private Dao<ProductOLD, Long> productDao;
	private Dao<ProductExtra, Long> productExtraDao;
	
	
	// Returns null if the DAO cannot be created.
	private <T> Object xcreateDao(Class<T> cls) 
	{
		// Returns Object so one helper can serve every table; each caller casts the result back to
		// its own Dao type, an unchecked cast that leaves a null result null.
		Dao<T, Long> ret = null;
		try {
			// getConnectionSource takes the same instance lock the calling getter already holds;
			// Java monitors are reentrant, so this nested lock does not block. A SQLException from
			// building the pool lands in the same catch as one from creating the DAO.
			ret = DaoManager.createDao(getConnectionSource(), cls);
		} catch (SQLException e) {
			// The failure is only printed, not rethrown, so the getter stores null and returns it
			// to its caller.
			e.printStackTrace();
		}
		
		return ret;
	}

	public Dao<LicenceMsg, Long> getLicenceMsgDao() {
		// The null check and the assignment both happen under the instance lock, so two threads
		// asking for the same DAO at once create it only once. Every getter uses this one lock, so
		// creation of different DAOs is serialized too.
		synchronized (this) {
			
			// Returns early once cached; a field still null from an earlier failure falls through,
			// and creation is tried again.
			if (LicenceMsgDao != null)
				return LicenceMsgDao;
			
			LicenceMsgDao = (Dao<LicenceMsg, Long>) xcreateDao(LicenceMsg.class);
			
		}
		
		// Read after the lock is released; this is the value just stored, which is null if
		// creation failed.
		return LicenceMsgDao;
	}

	public Dao<SMS, Long> getSMSDao() {
		synchronized (this) {
			
			if (SMSDao != null)
				return SMSDao;
			
			SMSDao = (Dao<SMS, Long>) xcreateDao(SMS.class);
			
		}
		
		return SMSDao;
	}
	public Dao<AddAccount, Long> getFapAddAccountDao() {
		synchronized (this) {
			
			if (FapAddAccountDao != null)
				return FapAddAccountDao;
			
			FapAddAccountDao = (Dao<AddAccount, Long>) xcreateDao(AddAccount.class);
			
		}
		
		return FapAddAccountDao;
	}
	public Dao<Application, Long> getFapApplicationDao() {
		synchronized (this) {
			
			if (FapApplicationDao != null)
				return FapApplicationDao;
			
			FapApplicationDao = (Dao<Application, Long>) xcreateDao(Application.class);
			
		}
		
		return FapApplicationDao;
	}
	public Dao<Code, Long> getFapCodeDao() {
		synchronized (this) {
			
			if (FapCodeDao != null)
				return FapCodeDao;
			
			FapCodeDao = (Dao<Code, Long>) xcreateDao(Code.class);
			
		}
		
		return FapCodeDao;
	}
	public Dao<Company, Long> getFapCompanyDao() {
		synchronized (this) {
			
			if (FapCompanyDao != null)
				return FapCompanyDao;
			
			FapCompanyDao = (Dao<Company, Long>) xcreateDao(Company.class);
			
		}
		
		return FapCompanyDao;
	}
	public Dao<Language, Long> getFapLanguageDao() {
		synchronized (this) {
			
			if (FapLanguageDao != null)
				return FapLanguageDao;
			
			FapLanguageDao = (Dao<Language, Long>) xcreateDao(Language.class);
			
		}
		
		return FapLanguageDao;
	}
	public Dao<Market, Long> getFapMarketDao() {
		synchronized (this) {
			
			if (FapMarketDao != null)
				return FapMarketDao;
			
			FapMarketDao = (Dao<Market, Long>) xcreateDao(Market.class);
			
		}
		
		return FapMarketDao;
	}
	public Dao<ProductDefApp, Long> getFapProductDefAppDao() {
		synchronized (this) {
			
			if (FapProductDefAppDao != null)
				return FapProductDefAppDao;
			
			FapProductDefAppDao = (Dao<ProductDefApp, Long>) xcreateDao(ProductDefApp.class);
			
		}
		
		return FapProductDefAppDao;
	}
	public Dao<ProductDefService, Long> getFapProductDefServiceDao() {
		synchronized (this) {
			
			if (FapProductDefServiceDao != null)
				return FapProductDefServiceDao;
			
			FapProductDefServiceDao = (Dao<ProductDefService, Long>) xcreateDao(ProductDefService.class);
			
		}
		
		return FapProductDefServiceDao;
	}
	public Dao<ProductDescription, Long> getFapProductDescriptionDao() {
		synchronized (this) {
			
			if (FapProductDescriptionDao != null)
				return FapProductDescriptionDao;
			
			FapProductDescriptionDao = (Dao<ProductDescription, Long>) xcreateDao(ProductDescription.class);
			
		}
		
		return FapProductDescriptionDao;
	}
	public Dao<ServiceDescription, Long> getFapServiceDescriptionDao() {
		synchronized (this) {
			if (FapServiceDescriptionDao != null)
				return FapServiceDescriptionDao;

			FapServiceDescriptionDao = (Dao<ServiceDescription, Long>) xcreateDao(ServiceDescription.class);
		}

		return FapServiceDescriptionDao;
	}

	public Dao<Code, Long> getXCodeDao() {
		synchronized (this) {
			
			if (xcodeDao != null)
				return xcodeDao;
			
			xcodeDao = (Dao<Code, Long>) xcreateDao(Code.class);
			
		}
		
		return xcodeDao;
	}
	public Dao<Company, Long> getXCompanyDao() {
		synchronized (this) {
			
			if (xcompanyDao != null)
				return xcompanyDao;
			
			xcompanyDao = (Dao<Company, Long>) xcreateDao(Company.class);
			
		}
		
		return xcompanyDao;
	}

	public Dao<ActionLog, Long> getActionLogDao() {
		synchronized (this) {

			if (actionLogDao != null)
				return actionLogDao;

			actionLogDao = (Dao<ActionLog, Long>) xcreateDao(ActionLog.class);

		}

		return actionLogDao;
	}

	public Dao<Device, Long> getXDeviceDao() {
		synchronized (this) {
			
			if (xdeviceDao != null)
				return xdeviceDao;
			
			xdeviceDao = (Dao<Device, Long>) xcreateDao(Device.class);
			
		}
		
		return xdeviceDao;
	}
	public Dao<Product, Long> getXProductDao() {
		synchronized (this) {
			
			if (xproductDao != null)
				return xproductDao;
			
			xproductDao = (Dao<Product, Long>) xcreateDao(Product.class);
			
		}
		
		return xproductDao;
	}
	public Dao<Service, Long> getXServiceDao() {
		synchronized (this) {
			
			if (xserviceDao != null)
				return xserviceDao;
			
			xserviceDao = (Dao<Service, Long>) xcreateDao(Service.class);
			
		}
		
		return xserviceDao;
	}
	public Dao<Licence, Long> getXLicenceDao() {
		synchronized (this) {
			
			if (xlicenceDao != null)
				return xlicenceDao;
			
			xlicenceDao = (Dao<Licence, Long>) xcreateDao(Licence.class);
			
		}
		
		return xlicenceDao;
	}
	
	public Dao<PreparedMsg, Long> getPreparedMsgDao() {
		synchronized (this) {
			
			if (preparedMsgDao != null)
				return preparedMsgDao;
			
			preparedMsgDao = (Dao<PreparedMsg, Long>) xcreateDao(PreparedMsg.class);
			
		}
		
		return preparedMsgDao;
	}
	
	/**
	 * From here on the getters call DaoManager.createDao directly instead of going through
	 * xcreateDao, with the same outcome: the DAO is cached on success, and on SQLException the
	 * trace is printed, the field stays null, null is returned and the next call retries.
	 */
	public Dao<ProductLocal, Long> getProductLocalDao() {		
		
		synchronized (this) {
			if (productLocalDao == null) {
				try {
					productLocalDao = DaoManager.createDao(getConnectionSource(), ProductLocal.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return productLocalDao;
	}
	
	public Dao<ProductCurrencyRel, Long> getProductCurrencyRelDao() {
		
		synchronized (this) {
			if (productCurrencyRelDao == null) {
				try {
					productCurrencyRelDao = DaoManager.createDao(getConnectionSource(), ProductCurrencyRel.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return productCurrencyRelDao;
	}
	
	public Dao<ProductTaxRel, Long> getProductTaxRelDao() {
		
		synchronized (this) {
			if (productTaxRelDao == null) {
				try {
					productTaxRelDao = DaoManager.createDao(getConnectionSource(), ProductTaxRel.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return productTaxRelDao;
	}
	
	public Dao<ServiceExtra, Long> getServiceExtraDao() {
		
		synchronized (this) {
			if (serviceExtraDao == null) {
				try {
					serviceExtraDao = DaoManager.createDao(getConnectionSource(), ServiceExtra.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return serviceExtraDao;
	}

	
	public Dao<ServiceLocal, Long> getServiceLocalDao() {		
		
		synchronized (this) {
			if (serviceLocalDao == null) {
				try {
					serviceLocalDao = DaoManager.createDao(getConnectionSource(), ServiceLocal.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return serviceLocalDao;
	}
	
	public Dao<DeviceOLD, Long> getDeviceDao() {		
		
		synchronized (this) {
			if (deviceDao == null) {
				try {
					deviceDao = DaoManager.createDao(getConnectionSource(), DeviceOLD.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return deviceDao;
	}
	public Dao<DeviceExtra, Long> getDeviceExtraDao() {		
		
		synchronized (this) {
			if (deviceExtraDao == null) {
				try {
					deviceExtraDao = DaoManager.createDao(getConnectionSource(), DeviceExtra.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return deviceExtraDao;
	}
	public Dao<ServiceContract, Long> getServiceContractDao() {		
		
		synchronized (this) {
			if (serviceContractDao == null) {
				try {
					serviceContractDao = DaoManager.createDao(getConnectionSource(), ServiceContract.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return serviceContractDao;
	}
	public Dao<ServiceContractExtra, Long> getServiceContractExtraDao() {		
		
		synchronized (this) {
			if (serviceContractExtraDao == null) {
				try {
					serviceContractExtraDao = DaoManager.createDao(getConnectionSource(), ServiceContractExtra.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return serviceContractExtraDao;
	}
	public Dao<Account, Long> getAccountDao() {
		
		synchronized (this) {
			if (accountDao == null) {
				try {
					accountDao = DaoManager.createDao(getConnectionSource(), Account.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		
		return accountDao;
	}
	public Dao<AccountExtra, Long> getAccountExtraDao() {
		
		synchronized (this) {
			if (accountExtraDao == null) {					
				try {
					accountExtraDao = DaoManager.createDao(getConnectionSource(), AccountExtra.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return accountExtraDao;
	}
	
	public Dao<CrmEntitySeq, Long> getCrmEntitySeqDao() {
		synchronized (this) {
			if (crmEntitySeqDao == null) {					
				try {
					crmEntitySeqDao = DaoManager.createDao(getConnectionSource(), CrmEntitySeq.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return crmEntitySeqDao;
	}
	
	public Dao<CrmEntity, Long> getCrmEntityDao() {
		synchronized (this) {
			if (crmEntityDao == null) {					
				try {
					crmEntityDao = DaoManager.createDao(getConnectionSource(), CrmEntity.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return crmEntityDao;	
	}
	
	public Dao<AccountBillads, Long> getAccountBilladsDao() {
		synchronized (this) {
			if (accountBilladsDao == null) {					
				try {
					accountBilladsDao = DaoManager.createDao(getConnectionSource(), AccountBillads.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return accountBilladsDao;	
	}
	
	/**
	 * Returns the DAO for ProductOLD; the Product class is served by getXProductDao.
	 */
	public Dao<ProductOLD, Long> getProductDao() {
		synchronized (this) {
			if (productDao == null) {					
				try {
					productDao = DaoManager.createDao(getConnectionSource(), ProductOLD.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return productDao;	
	}
	public Dao<ProductExtra, Long> getProductExtraDao() {
		synchronized (this) {
			if (productExtraDao == null) {					
				try {
					productExtraDao = DaoManager.createDao(getConnectionSource(), ProductExtra.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return productExtraDao;	
	}
	
	/**
	 * Returns the DAO for ServiceOLD; the Service class is served by getXServiceDao.
	 */
	public Dao<ServiceOLD, Long> getServiceDao() {
		synchronized (this) {
			if (serviceDao == null) {					
				try {
					serviceDao = DaoManager.createDao(getConnectionSource(), ServiceOLD.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return serviceDao;	
	}
	
	public Dao<Attachment, Long> getAttachmentsDao() {
		synchronized (this) {
			if (attachmentsDao == null) {					
				try {
					attachmentsDao = DaoManager.createDao(getConnectionSource(), Attachment.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return attachmentsDao;	
	}
	public Dao<BusinessType, Long> getBusinessTypeDao() {
		synchronized (this) {
			if (businessTypeDao == null) {					
				try {
					businessTypeDao = DaoManager.createDao(getConnectionSource(), BusinessType.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return businessTypeDao;	
	}

	/**
	 * Caches into companyInfoWebServiceDao, whose name differs from the mapped class
	 * CompanyInfoWsData.
	 */
	public Dao<CompanyInfoWsData, Long> getCompanyInfoWebServiceDao() {
		synchronized (this) {
			if (companyInfoWebServiceDao == null) {
				try {
					companyInfoWebServiceDao = DaoManager.createDao(getConnectionSource(), CompanyInfoWsData.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return companyInfoWebServiceDao;
	}

	public Dao<Session, Long> getSessionDao() {
		synchronized (this) {
			if (sessionDao == null) {					
				try {
					sessionDao = DaoManager.createDao(getConnectionSource(), Session.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sessionDao;	
	}
	public Dao<SessionData, Long> getSessionDataDao() {
		synchronized (this) {
			if (sessionDataDao == null) {					
				try {
					sessionDataDao = DaoManager.createDao(getConnectionSource(), SessionData.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sessionDataDao;	
	}
	
	/**
	 * Declares SQLException because the pool constructor can throw it; when that happens
	 * connFactory stays null and the next call builds the pool again. The DAO getters catch this
	 * exception themselves instead of passing it on.
	 */
	public ConnectionSource getConnectionSource() throws SQLException {
		// Uses the same instance lock as the DAO getters, so at most one pool is created per
		// ServerDao even when several threads need it first at the same time.
		synchronized (this) {
			if (connFactory == null) {
				// The encoding parameters are appended after a '?', so db.url must not already
				// carry a query string. Example: a db.url of "U" becomes
				// "U?useUnicode=true&characterEncoding=UTF-8". A null db.url becomes the text
				// "null" through the string concatenation.
				connFactory = new JdbcPooledConnectionSource(ServerConfig.getProperty("db.url") + "?useUnicode=true&characterEncoding=UTF-8", ServerConfig.getProperty("db.username"), ServerConfig.getProperty("db.password"));
			}
		}

		// Once the pool exists, every call returns this same object.
		return connFactory;
	}
	
	/**
	 * Creates the singleton on first call. The class has only the implicit constructor, so no
	 * connection source is built until a getter or getConnectionSource runs.
	 */
	public static ServerDao getInstance() {
		// The lock object is the System.out stream rather than this class, so any other code that
		// synchronizes on System.out contends for the same monitor. It still makes concurrent
		// first calls produce a single instance.
		synchronized (System.out) {
			
			if (instance == null) {
				instance = new ServerDao();
			}
		}
		
		// Read outside the lock; once set, instance is never reassigned.
		return instance;
	}


	/**
	 * Like the other getters, this returns null if creation failed and retries on the next call;
	 * its field is separate from the one getFapApplicationDao fills.
	 */
	public Dao<Application, Long> getApplicationDao() {
		synchronized (this) {
			if (ApplicationDao == null) {
				try {
					ApplicationDao = DaoManager.createDao(getConnectionSource(), Application.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return ApplicationDao;
	}
}

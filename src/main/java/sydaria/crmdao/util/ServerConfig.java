/*
 * Looks up settings from the classpath resource /serverconfig.properties and builds
 * database-specific SQL fragments and paged queries from the db.type setting. Both getProperty
 * overloads share one static Properties object. The first call fills it while holding the lock on
 * instance, and later calls reuse it. The dialect helpers and limitQuery read db.type again on
 * every call. Only a case-insensitive match of "oracle", and of "psql" for timestamps, is handled
 * specially; any other or missing value takes the generic branch.
 */
package sydaria.crmdao.util;

import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public class ServerConfig {
	/**
	 * Serves only as the lock object for the one-time load of properties.
	 */
	private static ServerConfig instance = new ServerConfig();
	private static Properties properties;
	
	public static final String OPT_VTIGER_URL = "vtiger.url";
	public static final String OPT_WHISP_URL = "whisp.url";

	
	public static final String OPT_DB_URL = "db.url";
	public static final String OPT_DB_TYPE = "db.type";
	
	public static enum DBTYPE { 
		ORACLE("oracle"), 
		POSTGRESQL("psql"), 
		MYSQL("mysql") ;
		
		/**
		 * Text compared, ignoring case, with the db.type setting.
		 */
		public String desc;
		DBTYPE (String desc) {
			this.desc = desc;
		}
	};
	
	public static final String OPT_DB_USERNAME = "db.username";
	public static final String OPT_DB_PASSWORD = "db.password";
	/**
	 * Returns def when the key is absent from the file; the log line masks the db.password value
	 * as ***.
	 */
	public static String getProperty(String propertyName, String def) {
		System.out.println("### getProperty propertyName: " + propertyName + " def: " + def);
			synchronized (instance) {
				if (properties == null) {
					properties = new Properties();
					try (InputStream in = ServerConfig.class.getResourceAsStream( "/serverconfig.properties" )) {
						properties.load(in);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		String val = properties.getProperty(propertyName);
		System.out.println("### getProperty propertyName: " + propertyName + " def: " + def + " val: "  + (OPT_DB_PASSWORD.equals(propertyName) ? "***" : val));
		return properties.getProperty(propertyName, def);
	}
	/**
	 * Like the two-argument form, but returns null for a missing key.
	 */
	public static String getProperty(String propertyName) {
		System.out.println("### getProperty propertyName: " + propertyName);
			synchronized (instance) {
				if (properties == null) {
					properties = new Properties();
					try (InputStream in = ServerConfig.class.getResourceAsStream( "/serverconfig.properties" )) {
						properties.load( in );
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		String val = properties.getProperty(propertyName);
		System.out.println("### getProperty propertyName: " + propertyName  + " val: "  + (OPT_DB_PASSWORD.equals(propertyName) ? "***" : val));
		return properties.getProperty(propertyName);
	}

	public static String getDbNow() {
		// Oracle gets sysdate; psql, mysql and any other value, including a missing setting, get now().
		return (DBTYPE.ORACLE.desc.equalsIgnoreCase(getProperty(OPT_DB_TYPE))? "sysdate" : "now()");
	}

	/**
	 * The expression is pasted into the SQL unchanged: x becomes to_date(x,'YYYY-MM-DD') on Oracle
	 * and date(x) elsewhere.
	 */
	public static String getDbToDate(String expression) {
		return (DBTYPE.ORACLE.desc.equalsIgnoreCase(getProperty(OPT_DB_TYPE))? "to_date(" + expression + ",'YYYY-MM-DD')" : "date(" + expression + ")");
	}

	public static String getDbToDateTime(String expression) {
		// Three cases: Oracle gets to_date, psql gets to_timestamp, both with a full date-time
		// mask, and any other type gets timestamp(x).
		return (DBTYPE.ORACLE.desc.equalsIgnoreCase(getProperty(OPT_DB_TYPE))? "to_date(" + expression + ",'YYYY-MM-DD HH24:MI:SS')" : (DBTYPE.POSTGRESQL.desc.equalsIgnoreCase(getProperty(OPT_DB_TYPE))? "to_timestamp(" + expression + ",'YYYY-MM-DD HH24:MI:SS')" : "timestamp(" + expression + ")"));
	}
	
	/**
	 * Defaults to start 0 and length 100 when strLength is null, and an unparsable strStart stays
	 * 0. For strStart "20" and strLength "abc" the call becomes limitQuery(query, 20,
	 * Integer.MAX_VALUE).
	 */
	public static List<?> limitQuery(QueryBuilder<?, ?> query, String strStart, String strLength) throws SQLException
	{
		int start = 0;
		int length = 100;
		
		if (strStart!=null)
			try{ start = Integer.parseInt(strStart); } catch(Exception e) {}
		
		if (strLength!=null)
		{
			// Set before parsing so that a non-null but unparsable length means no limit rather
			// than 100.
			length = Integer.MAX_VALUE;
			try{ length = Integer.parseInt(strLength); } catch(Exception e) {}
		}

		return limitQuery(query, start, length);
	}

	@SuppressWarnings("unchecked")
	public static List<?> limitQuery(QueryBuilder<?, ?> query, int start, int length) throws SQLException
	{
		List<?> list;
		if (DBTYPE.ORACLE.desc.equalsIgnoreCase(getProperty(OPT_DB_TYPE)))
		{
			// Oracle: the whole result is fetched and paged in memory
			List<?> retVal = query.query();
			// With 50 rows: start 60 returns an empty list; start 40 with length 20 exceeds the 10
			// remaining rows and returns rows 40 to 49; start 10 with length 20 returns rows 10 to
			// 29.
			if (start > retVal.size())
			{
				retVal.clear();
				return retVal;
			} else if (length > retVal.size() - start)
			{
				return retVal.subList(start, retVal.size());
			}

			list = retVal.subList(start, start + length);

		} else
		{
			// Other databases have offset and limit applied to the ORMLite query itself, so paging
			// is not done in memory.
			list = query.offset(start).limit(length).query();
		}
		return list;
	}
}

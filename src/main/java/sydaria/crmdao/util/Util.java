/*
 * Converts between Date values and strings in fixed display patterns (dd.MM.yyyy and variants) and
 * SQL patterns (yyyy-MM-dd, HH:mm:ss). The parse methods first call the matching format method and
 * discard its result, so that get() on the thread-local returns a formatter rather than null. Null
 * input gives null output. A string that fails to parse also gives null.
 */
package sydaria.crmdao.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each formatter is created on a thread's first call to its format method. It is then kept for
 * that thread's later calls, as the formatters are not safe to share between threads.
 */
public class Util {
	/**
	 * Each slot is filled only by its own format method. dateTimeFormat serves formatDateTime and
	 * also getDateTime, getTime and getShortTime.
	 */
	private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>(), dateTimeFormat = new ThreadLocal<DateFormat>(),
			dateShortFormat = new ThreadLocal<DateFormat>(), timeFormat = new ThreadLocal<DateFormat>(), timeShortFormat = new ThreadLocal<DateFormat>(),
			sqlDateFormat = new ThreadLocal<DateFormat>(), sqlTimeFormat = new ThreadLocal<DateFormat>(), sqlDateTimeFormat = new ThreadLocal<DateFormat>();
	
	public static Date getDate (String string)
	{
		Date date = null;
		if (string != null)
		{
			Date now = new Date(); 
			// Called only to install dateFormat on this thread; the formatted text is not used.
			formatDate(now);
			try{
				date = dateFormat.get().parse(string);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	

	public static Date getDateTime (String string)
	{
		Date date = null;
		if (string != null)
		{
			Date now = new Date(); 
			formatDateTime(now);
			try {
				date = dateTimeFormat.get().parse(string);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	

	public static Date getTime (String string)
	{
		Date date = null;
		if (string != null)
		{
			Date now = new Date(); 
			formatDateTime(now);
			try {
				// Prefixes the time with 01.01.1970, the display form of parseSqlDate("1970-1-1"),
				// so input 14:30 parses as 01.01.1970 14:30; text after the minutes is not read by
				// parse(String).
				date = dateTimeFormat.get().parse(formatDate(parseSqlDate("1970-1-1")) + " " + string);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	

	/**
	 * Builds the same epoch-day prefix as getTime and appends :00 to the input before parsing with
	 * the dd.MM.yyyy HH:mm pattern.
	 */
	public static Date getShortTime (String string)
	{
		Date date = null;
		if (string != null)
		{
			Date now = new Date(); 
			formatDateTime(now);
			try {
				date = dateTimeFormat.get().parse(formatDate(parseSqlDate("1970-1-1")) + " " + string + ":00");
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	public static String formatDate (Date date) 
	{
		// A null date still installs the formatter, which the parse methods rely on.
		if (dateFormat.get() == null)
			dateFormat.set(new SimpleDateFormat ("dd.MM.yyyy")); 
		return date == null ? null : dateFormat.get().format(date);
	}
	
	public static String formatDateTime (Date date) 
	{
		if (dateTimeFormat.get() == null)
			dateTimeFormat.set(new SimpleDateFormat("dd.MM.yyyy HH:mm")); 
		return date == null ? null : dateTimeFormat.get().format(date);
	}
	
	public static String formatShortDate (Date date) 
	{
		if (dateShortFormat.get() == null)
			dateShortFormat.set(new SimpleDateFormat("dd.MM.yy")); 
		return date == null ? null : dateShortFormat.get().format(date);
	}
	
	public static String formatTime (Date time) 
	{
		if (timeFormat.get() == null)
			timeFormat.set(new SimpleDateFormat("HH:mm:ss")); 
		return time == null ? null : timeFormat.get().format(time);
	}
	
	public static String formatShortTime (Date time) 
	{
		if (timeShortFormat.get() == null)
			timeShortFormat.set(new SimpleDateFormat("HH:mm")); 
		return time == null ? null : timeShortFormat.get().format(time);
	}

	public static String getSqlDate (Date date) 
	{
		if (sqlDateFormat.get() == null)
			sqlDateFormat.set(new SimpleDateFormat ("yyyy-MM-dd"));
		return date == null ? null : sqlDateFormat.get().format(date);
	}
	
	public static Date parseSqlDate (String date) 
	{
		Date d = null;
		// Passing null only installs sqlDateFormat on this thread and returns null.
		getSqlDate (null);
		
		try{
			// Unlike the other parse methods, a failure here is swallowed without a stack trace
			// and null is returned.
			d = sqlDateFormat.get().parse(date);
		} catch (ParseException e) {}
		return d;
	}
	
	public static String getSqlTime (Date time) 
	{
		if (sqlTimeFormat.get() == null)
			sqlTimeFormat.set(new SimpleDateFormat("HH:mm:ss")); 
		return time == null ? null : sqlTimeFormat.get().format(time);
	}

	public static String getSqlDateTime (Date time) 
	{
		if (sqlDateTimeFormat.get() == null)
			sqlDateTimeFormat.set(new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"));
		return time == null ? null : sqlDateTimeFormat.get().format(time);
	}

}

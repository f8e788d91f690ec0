/*
 * Serializable record of one change to a table row: a log id, the table name, timestamp text, a
 * numeric mode, the row id, the row's values joined by semicolons, and a verify string. toString
 * and fromString convert it to and from a single line with "||" between the seven fields. A record
 * therefore round-trips only while no field except dataVerify contains "||".
 */
package com.norvivo.posmobile.util.support;

import java.io.Serializable;

public class DBLog
implements Serializable
{
	private static final long serialVersionUID = -6119434586024743538L;

	public static enum LogMode
	{
		/**
		 * Numeric codes for the kind of change; the int mode field is never mapped back to one of
		 * these constants in this class.
		 */
		INSERT(1), UPDATE(2), DELETE(3);
		public int mode;

		LogMode(int mode)
		{
			this.mode = mode;
		}
	}

	public long id;
	public String tableName;
	public String timeStamp;
	public int mode;
	public Long dataId;
	public String data;
	public String dataVerify;

	public DBLog()
	{}

	public DBLog(long id, String tableName, String timeStamp, int mode, Long dataId, String data, String dataVerify)
	{
		this.id = id;
		this.tableName = tableName;
		this.timeStamp = timeStamp;
		this.mode = mode;
		this.dataId = dataId;
		this.data = data;
		this.dataVerify = dataVerify;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public Long getDataId()
	{
		return dataId;
	}

	public void setDataId(Long dataId)
	{
		this.dataId = dataId;
	}

	public String getData()
	{
		return data;
	}

	public String[] getDataSet()
	{
		// The limit of -1 keeps trailing empty values, so "a;;b;" gives four entries: "a", "", "b"
		// and "". A null data field throws here.
		return data.split(";", -1);
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public String getDataVerify()
	{
		return dataVerify;
	}

	public void setDataVerify(String dataVerify)
	{
		this.dataVerify = dataVerify;
	}

	@Override
	public String toString()
	{
		// A null dataId is written as the text null, which fromString reads back as null. For
		// example, id 5, table T, timestamp ts, mode 1, data a;b and verify v give
		// 5||T||ts||1||null||a;b||v.
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(id).append("||");
		stringBuilder.append(tableName).append("||");
		stringBuilder.append(timeStamp).append("||");
		stringBuilder.append(mode).append("||");
		stringBuilder.append(dataId).append("||");
		stringBuilder.append(data).append("||");
		stringBuilder.append(dataVerify);

		return stringBuilder.toString();
	}

	/**
	 * Builds a marker entry with id -1, table name ERROR, mode -1 and dataId -1, carrying the
	 * given text in data, with an empty timestamp and verify string.
	 */
	public static DBLog getMagicErrorDBLog(String data)
	{
		return new DBLog(-1, "ERROR", "", -1, -1l, data, "");
	}

	public static DBLog fromString(String logData)
	{
		DBLog newLog = new DBLog();
		System.out.println(logData);
		// A limit of 7 stops after six separators, so any "||" in dataVerify stays in the last
		// element. Fewer than six separators fails on the array access, and a non-numeric id, mode
		// or dataId throws NumberFormatException; a dataId written as "null" is read back as null.
		String[] elements = logData.split("\\|\\|", 7);

		newLog.id = Long.parseLong(elements[0]);
		newLog.tableName = elements[1];
		newLog.timeStamp = elements[2];
		newLog.mode = Integer.parseInt(elements[3]);
		newLog.dataId = "null".equals(elements[4]) ? null : Long.parseLong(elements[4]);
		newLog.data = elements[5];
		newLog.dataVerify = elements[6];

		return newLog;
	}
}

/*
 * Immutable calendar date that keeps a Date alongside its day, month and year, with the month
 * stored one-based.
 */
package pl.jaldevo.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SimpleDate implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Date mDate;
	private final int mYear;
	private final int mMonth;
	private final int mDay;

	/**
	 * month is zero-based as in Calendar, so month 0 builds January and getMonth then returns 1.
	 */
	public SimpleDate(int day, int month, int year)
	{
		mDate = new GregorianCalendar(year, month, day).getTime();

		mYear = year;
		mMonth = month + 1;
		mDay = day;
	}

	public SimpleDate(int seconds)
	{
		Calendar c = new GregorianCalendar();
		// 1000L forces long arithmetic; an int product would overflow beyond about 2.1 million
		// seconds.
		c.setTimeInMillis(1000L * seconds);
		mDate = c.getTime();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	public long getMilis()
	{
		return mDate.getTime();
	}

	public String getString(String format)
	{
		// A new formatter is made on each call and uses the default locale and time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(mDate);
	}

	public int getDay()
	{
		return mDay;
	}

	public int getMonth()
	{
		return mMonth;
	}

	public int getYear()
	{
		return mYear;
	}

	@Override
	public String toString()
	{
		return "SimpleDate [mDay=" + mDay + ", mMonth=" + mMonth + ", mYear=" + mYear + ", mDate=" + mDate + "]";
	}

}

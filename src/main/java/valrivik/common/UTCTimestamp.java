/*
 * Turns timestamp strings in several ISO-like layouts into a Date, or into one canonical string
 * with a literal Z suffix, and checks whether a string is such a timestamp or lies in the past.
 * Formatters and the calendar are held per thread because SimpleDateFormat and Calendar carry
 * mutable state. The target zone comes from the gw.timezone system property and defaults to GMT.
 * toGMTZoneTime tries the accepted layouts in order, and isUTCOldDate builds on it.
 */
package valrivik.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UTCTimestamp {

	public static final String UTC_DATE_FORMAT_WITHOUT_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	public static final String UTC_DATE_FORMAT_WITHOUT_SECONDS = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String UTC_DATE_FORMAT_WITH_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
	public static final String UTC_DATE_FORMAT_WITH_ZONE_Z = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	/**
	 * Writes the literal-Z layout in the gw.timezone zone, which each thread reads once, on its
	 * first use.
	 */
	public static final ThreadLocal<SimpleDateFormat> GMT_ZONE_UTC_FORMT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			TimeZone tz = TimeZone.getTimeZone(System.getProperty("gw.timezone", "GMT"));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(UTC_DATE_FORMAT_WITH_ZONE_Z);
			simpleDateFormat.setTimeZone(tz);
			return simpleDateFormat;
		}
	};
	
	/**
	 * Uses the same layout but stays in the JVM default zone, and is used to read the zoned output
	 * back into a Date.
	 */
	public static final ThreadLocal<SimpleDateFormat> mongodbDateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(UTC_DATE_FORMAT_WITH_ZONE_Z);
		}
	};
	
	
	/**
	 * Tried in array order, and the first successful parse wins. The longest layouts come first
	 * because parse(String) accepts a prefix, so the seconds-only layout would otherwise match
	 * millisecond input and drop the rest.
	 */
	public static final ThreadLocal<SimpleDateFormat[]> DATETIME_FORMATS_ACCEPTED_THREAD_LOCAL = new ThreadLocal<SimpleDateFormat[]>() {
		@Override
		protected SimpleDateFormat[] initialValue() {
			SimpleDateFormat sdfWithTimeZoneZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			SimpleDateFormat sdfWithTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
			SimpleDateFormat sdfWithOutTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			SimpleDateFormat sdfWithOutMillisec = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat[] possibleAllowedFormats = {sdfWithTimeZoneZ,sdfWithTimeZone,sdfWithOutTimeZone,sdfWithOutMillisec};
			
			return possibleAllowedFormats;
		}
	};
	
	public static final ThreadLocal<SimpleDateFormat> sdfTThreadLocal=new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(UTC_DATE_FORMAT_WITHOUT_SECONDS);
		}
	};
	
	public static final ThreadLocal<Calendar> GMT_CALENDAR_THREAD_LOCAL = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			Calendar instance = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone(System.getProperty("gw.timezone", "GMT"));
			instance.setTimeZone(tz);
			return instance;
		}
	};
	
	/**
	 * Only a prefix must match, so any text after the seconds is ignored. Any exception, a null
	 * input included, gives false.
	 */
	public static boolean isValidUTCDateFormat(String input) {
		boolean isValid = true;
		try {
			sdfTThreadLocal.get().parse(input);
		}catch(Exception e) {
			isValid=false;
		}
		return isValid;
	}
	
	/**
	 * True only when now is strictly after the input, with both read through toGMTZoneTime. An
	 * unparseable input gives false.
	 */
	public static boolean isUTCOldDate(String input) {
		boolean isValid = true;
		try {
			Date now  = toGMTZoneTime(GMT_ZONE_UTC_FORMT.get().format(new Date()), Date.class);
			isValid  = now.after(toGMTZoneTime(input, Date.class));
		}catch(Exception e) {
			isValid=false;
		}
		return isValid;
	}
	
	
	/**
	 * A Date holds only the instant, so the calendar's zone does not change the value returned.
	 */
	public static Date getCurrentGMTDateTime() {
		Calendar cal = GMT_CALENDAR_THREAD_LOCAL.get();
		cal.setTimeInMillis(System.currentTimeMillis());
		return cal.getTime();
	}
	
	
	public static <T> T toGMTZoneTime(String ts, Class<T> clz) throws InvalidDateTimeFormat, ParseException {

		boolean convertionRequired = true;
		if (clz == String.class) {
			if (!convertionRequired) {
				return (T) ts;
			}
		} else if (clz == java.util.Date.class) {
			if (!convertionRequired) {
				return (T) sdfTThreadLocal.get().parse(ts);
			}
		}else {
			// Any other target type gets null without any parsing.
			return null;
		}

		SimpleDateFormat possibleAllowedFormats[] = null;

		possibleAllowedFormats = DATETIME_FORMATS_ACCEPTED_THREAD_LOCAL.get();
		boolean isParsed = false;
		T date = null;

		for (SimpleDateFormat possibleAllowedFormat : possibleAllowedFormats) {
			try {
				Date inDate = null;
				String toPattern = possibleAllowedFormat.toPattern();
				if (clz == java.util.Date.class) {
					inDate = possibleAllowedFormat.parse(ts);
					// For a Date, any pattern other than the literal-Z one is re-rendered as
					// ...SSS'Z' in gw.timezone and parsed back in the JVM default zone. setTimeZone
					// changes this thread's cached formatter, so its later parses also read
					// zone-less input in gw.timezone.
					if (!toPattern.equalsIgnoreCase("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
						TimeZone tz = TimeZone.getTimeZone(System.getProperty("gw.timezone", "GMT"));						
						possibleAllowedFormat.setTimeZone(tz);
						String format = GMT_ZONE_UTC_FORMT.get().format(inDate);
						inDate = mongodbDateFormatThreadLocal.get().parse(format);
					}
					date = (T) inDate;
				} else if (clz == String.class) {
					String format = "";
					inDate = possibleAllowedFormat.parse(ts);
					// Example with gw.timezone at GMT: ...T10:00:00.000+05:30 fails the literal-Z
					// layout, parses with the offset layout and comes back as ...T04:30:00.000Z.
					// Zone-less input is read in this formatter's current zone, which is the JVM
					// default until a Date conversion on this thread has set gw.timezone.
					if (toPattern.equalsIgnoreCase("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
						format = ts;
					} else {
						format = GMT_ZONE_UTC_FORMT.get().format(inDate);
					}
					date = (T) format;
				}
				isParsed = true;
				break;
			} catch (Exception e) {
				// not this format, try the next one
			}
		}
		// Reached when every layout failed, a null input included.
		if (!isParsed) {
			throw new InvalidDateTimeFormat(ts);
		}
		return date;
	}

}

/*
 * Reads a time zone XML reply into one AWTimezone. startElement raises a flag for raw_offset,
 * dst_offset, time_zone_id or time_zone_name, characters buffers text only while a flag is up, and
 * endElement applies the buffer to the matching field, then clears the buffer and drops the flag.
 * Offsets arrive in seconds and are stored as hours.
 */
package com.drabeto.weather.model;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TimezoneHandler extends DefaultHandler {
	private AWTimezone timezone = null;
	/**
	 * Seconds per hour; the division is done in float, so e.g. 19800 seconds becomes 5.5 hours.
	 */
	private static int HOUR_FACTOR = 1 * 60 * 60;

	public AWTimezone getTimezone() {
		return timezone;
	}

	public void startDocument() {
		timezone = new AWTimezone();
	}

	public void endDocument() {
	}

	private boolean inRaw_offset = false, inDst_offset = false,
			inTime_zone_id = false, inTime_zone_name = false;

	private StringBuilder text = new StringBuilder();

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("raw_offset")) {
			this.inRaw_offset = true;
		} else if (localName.equals("dst_offset")) {
			this.inDst_offset = true;
		} else if (localName.equals("time_zone_id")) {
			this.inTime_zone_id = true;
		} else if (localName.equals("time_zone_name")) {
			this.inTime_zone_name = true;
		}

	}

	public void endElement(String uri, String localName, String qName) {
		// Empty text leaves the field untouched, and the buffer is cleared at every end tag so
		// text cannot carry into the next element.
		if (text.length() > 0) {
			String value = text.toString().trim();
			if (inRaw_offset) {
				timezone.setRawOffset(Float.valueOf(value) / HOUR_FACTOR);
			} else if (inDst_offset) {
				timezone.setDstOffset(Float.valueOf(value) / HOUR_FACTOR);
			} else if (inTime_zone_id) {
				timezone.setTimeZoneID(value);
			} else if (inTime_zone_name) {
				timezone.setTimeZoneName(value);
			}
		}
		text.setLength(0);
		if (localName.equals("raw_offset")) {
			this.inRaw_offset = false;
		} else if (localName.equals("dst_offset")) {
			this.inDst_offset = false;
		} else if (localName.equals("time_zone_id")) {
			this.inTime_zone_id = false;
		} else if (localName.equals("time_zone_name")) {
			this.inTime_zone_name = false;
		}
	}

	/**
	 * characters may arrive in pieces; they are collected and applied at the element's end, where a
	 * non-numeric or empty offset text makes Float.valueOf throw.
	 */
	public void characters(char[] ch, int start, int length) {
		if (inRaw_offset || inDst_offset || inTime_zone_id || inTime_zone_name) {
			text.append(ch, start, length);
		}
	}

}

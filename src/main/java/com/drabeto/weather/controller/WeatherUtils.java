/*
 * Static unit conversions for weather readings. Temperatures convert between Fahrenheit, Celsius
 * and Kelvin, with an apparent-temperature estimate. Wind speeds convert from mph to km/h, knots,
 * m/s and Beaufort. Pressures convert from hectopascals to other units, returned as text. It also
 * turns degree:minute:second coordinates into decimal degrees, and compass letters into localized
 * wind text through StringHandler. No method keeps state, and feelsLike is the only one that calls
 * another method of this class.
 */
package com.drabeto.weather.controller;

import android.util.Log;

import java.text.DecimalFormat;

public class WeatherUtils {

	public static int getE6GeoPoint(String loc) {
		// Scales decimal degrees to integer millionths, so "12.345678" gives 12345678; a
		// non-numeric string throws NumberFormatException.
		return (int) (Math.round(Double.parseDouble(loc) * 1E6));
	}

	/**
	 *
	 * @param tempFahrenheit
	 * @return tempFahrenheit in Celsius
	 */
	public static int fahrenheitToCelsius(int tempFahrenheit) {
		// 0.5555... approximates 5/9, so 212 gives round(100.0) = 100; the result is always a
		// whole degree.
		return Math.round((0.55555555555f) * (tempFahrenheit - 32));
	}

	// apparent temperature from temperature, water vapour pressure and wind speed
	public static int feelsLike(float tempFahrenheit,float windMPH, float humdity) {
		int heatIndex;
		// 0.44704 turns mph into metres per second, the unit the wind terms below use.
		float windMPS = windMPH * 0.44704f;
		float tempCelsius = 0.5555556f * (tempFahrenheit - 32);
		float ExpTemp = 17.27f * (tempCelsius / (237.7f + tempCelsius));
		// Water vapour pressure in hPa from relative humidity in percent. For example, 68°F and
		// 50% give tempCelsius 20, ExpTemp about 1.340 and vapor about 11.66.
		float vapor = (float) ((humdity / 100) * 6.105f * Math.exp(ExpTemp));

		// The value is rounded to whole Celsius before conversion, so results move in steps of
		// roughly 2°F.
		heatIndex = celsiusToFahrenheit((int) Math.round(tempCelsius + 0.33 * vapor - 0.70 * windMPS - 4.00));
		// Above 10 and up to 28 °C, the second set of coefficients replaces the first. The example
		// above with no wind gives 20 + 2.33 - 4.5 = 17.83, which rounds to 18 and is returned as
		// 64.
		if ((tempCelsius >10) && tempCelsius <=28)
			heatIndex = celsiusToFahrenheit((int) Math.round(tempCelsius + 0.2 * vapor - 1.4 * windMPS - 4.5));

		return heatIndex;
	}
	/**
	 *
	 * @param tempCelsius
	 * @return tempCelsius in Fahrenheit
	 */
	public static int celsiusToFahrenheit(int tempCelsius) {
		return Math.round(((1.8f) * tempCelsius) + 32);
	}

	public static float kelvinToFahrenheit(float tempKelvin) {
		// 273.15 K gives exactly 32.
		return (tempKelvin - 273.15f) * 1.8f + 32;
	}

	/**
	 * 
	 * @param speed
	 * @return miles per hour to km
	 */
	public static int miPhToKmph(int speed) {
		return Math.round((float) ((float) speed * 1.609344f));
	}
	public static int KmphTomiPh(int speed) {
		// 100 km/h gives round(62.14) = 62.
		return Math.round((float) ((float) speed / 1.609344f));
	}

	/**
	 * 
	 * @param speed
	 * @return miles per hour to knots
	 */
	public static int miPhToKnots(int speed) {
		return Math.round((float) ((float) speed * 0.868976f));
	}

	/**
	 * 
	 * @param speed
	 * @return mph to m/s
	 */
	public static int miPhTomps(int speed) {
		return Math.round((float) (0.44704f * (float) speed));
	}

	/**
	 *
	 * @param speed
	 * @return mph to Beaufort
	 */
	public static int miPhToBeaufort(int speed) {
		// Each band is tested separately, without else, and together the bands cover every int, so
		// exactly one assignment applies. For example, 20 mph falls in 19–24 and gives 5, while
		// negative speeds give 0.
		int Beaufort = 0;
		if (speed < 1)
			Beaufort = 0;
		if (speed >= 1 && speed <= 3)
			Beaufort = 1;
		if (speed >= 4 && speed <= 7)
			Beaufort = 2;
		if (speed >= 8 && speed <= 12)
			Beaufort = 3;
		if (speed >= 13 && speed <= 18)
			Beaufort = 4;
		if (speed >= 19 && speed <= 24)
			Beaufort = 5;
		if (speed >= 25 && speed <= 31)
			Beaufort = 6;
		if (speed >= 32 && speed <= 38)
			Beaufort = 7;
		if (speed >= 39 && speed <= 46)
			Beaufort = 8;
		if (speed >= 47 && speed <= 54)
			Beaufort = 9;
		if (speed >= 55 && speed <= 63)
			Beaufort = 10;
		if (speed >= 64 && speed <= 72)
			Beaufort = 11;
		if (speed >= 73)
			Beaufort = 12;
		return Beaufort;
	}

	/**
	 * 
	 * @param pressureIn
	 * @return to Press Millibars
	 */
	public static float pressureInToHpA(float pressureIn) {
		return (float) (pressureIn * 33.86f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Inches
	 */
	public static String pressureHpAToIn(float pressureHpA) {
		String formatStyle = "#.##";
		// The "#.##" pattern keeps at most two decimals, drops trailing zeros and uses the default
		// locale's separator. For example, 1013.25 hPa gives about 29.9247, which formats as
		// "29.92"; the other pressure methods below format the same way.
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA / 33.86f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return pressureHpA to Atmospheres
	 */

	public static String pressureHpAToAtm(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.0009869232f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return pressureHpA to Bars
	 */
	public static String pressureHpATobar(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.001f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Kilograms per square centimeter
	 */

	public static String pressureHpATokgf_cm2(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.0010197163f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Kilograms per square meter
	 */
	public static String pressureHpATokgf_m2(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 10.197162f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Kilopascals
	 */
	public static String pressureHpATokPa(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.1f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Millibars
	 */
	public static String pressureHpATombar(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 1.000000f);
	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Millimeters of Mercury
	 */
	public static String pressureHpATommHg(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.7500617f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Pascals
	 */

	public static String pressureHpAToPa(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 100.000000f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Pounds per square foot
	 */

	public static String pressureHpATopsf(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 2.0885456f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Pounds per square inch
	 */
	public static String pressureHpATopsi(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.014503789f);

	}

	/**
	 * 
	 * @param pressureHpA
	 * @return Pressure to Torr
	 */

	public static String pressureHpAToTorr(float pressureHpA) {
		String formatStyle = "#.##";
		DecimalFormat df = new DecimalFormat(formatStyle);
		return df.format(pressureHpA * 0.7500617f);

	}

	/**
	 * Converts "deg:min[:sec]" with an optional compass letter into decimal degrees as text, so
	 * "122:30:00W" gives 122 + 0.5 + 0, negated to "-122.5".
	 */
	public static String DegreeToDecimal(String location) {
		String[] splitted;
		double result = 0.0;
		double degree;
		double minute;
		double second = 0.0;
		double min;
		double sec;
		try {
			boolean neg_direction = false;
			// W and S mark the negative hemispheres; N, S, E and W are each stripped, upper-casing
			// the text, so only digits and colons reach the parser.
			if (location.toUpperCase().contains("W")) {
				location = location.toUpperCase().replace("W", "");
				neg_direction = true;
			}
			if (location.toUpperCase().contains("S")) {
				location = location.toUpperCase().replace("S", "");
				neg_direction = true;
			}
			if (location.toUpperCase().contains("N")) {
				location = location.toUpperCase().replace("N", "");
			}
			if (location.toUpperCase().contains("E")) {
				location = location.toUpperCase().replace("E", "");
			}

			splitted = location.split("\\:");
			// Fields are parsed as integers, so a fractional value such as "30.5" throws and falls
			// to the catch.
			degree = Integer.parseInt(splitted[0]);
			minute = Integer.parseInt(splitted[1]);
			if (splitted.length == 3) {
				// Seconds are optional; with only two fields, second stays 0.
				second = Integer.parseInt(location.split(":")[2]);
			}
			min = minute / 60;
			sec = second / 3600;
			result = degree + min + sec;
			if (neg_direction == true) {
				result = -result;
			}

		} catch (NumberFormatException e) {
			// On a parse failure, result keeps its initial 0.0, so the method returns "0.0"
			// instead of throwing.
			Log.e("ConversionError_DegreeToDecimal", e.getMessage(), e);
		}
		return String.valueOf(result);
	}

	/**
	 * Maps each compass letter, in either case, to a localized fragment and concatenates them, so
	 * "SW" gives the wind_s text followed by the wind_w text.
	 */
	public static String getLocalWindText(String w) {
		String lw = "";
		char[] rw = w.toCharArray();
		try {
			for (int i = 0; i < rw.length; i++) {
				if (rw[i] == 'N' || rw[i] == 'n') {
					// An N assigns rather than appends, which discards anything built before it,
					// so "SN" yields only the wind_n text.
					lw = StringHandler.getStringByName("wind_n");
				}
				if (rw[i] == 'E' || rw[i] == 'e') {
					lw += StringHandler.getStringByName("wind_e");
				}
				if (rw[i] == 'S' || rw[i] == 's') {
					lw += StringHandler.getStringByName("wind_s");
				}
				if (rw[i] == 'W' || rw[i] == 'w') {
					lw += StringHandler.getStringByName("wind_w");
				}
			}
		} catch (Exception e) {
			// Any exception during the lookups returns whatever text was built up to that point.
			return lw;
		}

		return lw;
	}

}

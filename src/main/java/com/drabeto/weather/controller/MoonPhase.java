/*
 * Computes the Moon's age and phase for one Calendar instant held by the instance. calendarToJD
 * turns the calendar's fields into a Julian day. getRawAge turns that day into the Moon–Sun
 * elongation in degrees, with help from kepler and atan. getMoonAgeAsDays scales the elongation
 * into days of a synodic month, and phase turns it into a signed lit percentage. getPhaseIndex
 * works apart from the others: it gets a 0–7 phase bucket from the date by integer arithmetic
 * alone.
 */
package com.drabeto.weather.controller;

import com.drabeto.weather.R;

import java.util.Calendar;

public class MoonPhase {
	// Indexes into greg
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int FIRST_DAY = 2;
	public static final int LAST_DAY = 3;
	public static final double EPOCH = 2444238.5;
	public static final double ECCENT_EARTH_ORBIT = .016718;
	public static final double SUN_ELONG_EPOCH = 278.83354;
	public static final double SUN_ELONG_PERIGEE = 282.596403;
	public static final double MOON_MEAN_LONGITUDE_EPOCH = 64.975464;
	public static final double MOON_MEAN_LONGITUDE_PERIGREE = 349.383063;
	public static final double MY_PI = 3.141592653589793;
	public static final double KEPLER_EPSILON = 1e-6;
	public static final double MY_TWO_PI = MY_PI * 2;
	public static final double SYNMONTH = 29.53058868;
	public static final int DAY_LAST = 365;
	public static final int[] mvec =
			{ 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	// Gregorian calendar adopted Oct. 15, 1582
	public static final int[] greg = { 1582, 10, 5, 14 };
	public static final long RC_MIN_BCE_TO_1_CE = 1721424l;
	public static final boolean orthodox_calendar = false;
	
    private Calendar _curCal;
    
	public MoonPhase(Calendar curDate){
		_curCal = curDate;
				
	}

	 /**
	  * Arctangent in radians built without Math.atan. A negative x is mirrored, and an x above 1
	  * is inverted, with h flagging a final π/2 − v. The loop then applies atan(x) = π/6 +
	  * atan((√3·x − 1)/(√3 + x)) until x ≤ π/12, where the rational approximation is used. k
	  * counts the π/6 terms that are added back.
	  */
	 public static double atan(double x)
	  {
	    double v;
	    boolean g, h;
	    int k;
	    double y;

	    k = 0;
	    g = false;
	    h = false;
	    if (x < 0)
	    {
	      x = -x;
	      g = true;
	    }
	    if (x > 1.0)
	    {
	      x = 1 / x;
	      h = true;
	    }
	    while (x > MY_PI / 12) 
	    {
	      k++;
	      y = 1.7320508075688772;
	      x = ((y * x) - 1) * (1 / (y + x));
	    }
	    y = x * x;
	    v = x * ((.55913709 / (y + 1.4087812)) + .60310579 - (.05160454 * y));
	    while (k > 0)
	    {
	      v = v + (MY_PI / 6);
	      k--;
	    }
	    if (h)
	      v = (MY_PI / 2) - v;
	    if (g)
	      v = -v;
	    return (v);
	  }	 


	 private static boolean
	  isLeapYearP(int year)
	  {
	    // Uses the Gregorian rule for every year, unlike days_of_february: 2000 is leap, 1900 is
	    // not.
	    return (year % 400) == 0 ? true : (year % 100) == 0 ? false
	      : (year % 4) == 0;
	  }
	 
	    /**
	     * Wraps any angle into [0, 360). For -30: -30 − 360·floor(-0.083) = 330.
	     */
	    public double FIXANGLE(double a)
	      { return (a - 360.0 * (Math.floor(a / 360.0))); }

	    public int SGN(double d) { return d < 0.0 ? -1 : d > 0.0 ? 1 : 0; }

	    public double TODEG(double x) { return x * (180.0 / MY_PI); }

	    public double TORAD(double d) { return d * (MY_PI / 180.0); }

	    /**
	     * Julian day of the calendar's fields, read in its own time zone, with the time of day
	     * added as a fraction. For 2000-01-01 00:00:00: m = 13, y = 1999, a = 19, b = -13, giving
	     * 2452653 + 428 + 1 − 13 − 1524.5 = 2451544.5.
	     */
	    public double calendarToJD()
	    {
	    	
	    	long year = _curCal.get(Calendar.YEAR);
	        int month = _curCal.get(Calendar.MONTH);
	        int day = _curCal.get(Calendar.DAY_OF_MONTH);
	        int hours = _curCal.get(Calendar.HOUR_OF_DAY);
	        int minute = _curCal.get(Calendar.MINUTE);
	        int second = _curCal.get(Calendar.SECOND);

	        month++;      // Algorithm requires January == 1, not 0

	        // January and February count as months 13 and 14 of the previous year
	        int m = month;
	        long y = year;
	        if (m <= 2) {
	            m += 12;
	            y--;
	        }

	        int b;
	        if ((year > greg[YEAR]) || ((year == greg[YEAR]) &&
	                ((month > greg[MONTH]) || ((month == greg[MONTH]) &&
	                        (day >= greg[FIRST_DAY]))))) {

	            // Gregorian calendar correction
	            int a = (int) (y / 100);
	            b = 2 - a + a / 4;
	        } else {
	            b = 0;
	        }

	        long disTime = second + (60l * (minute + (60l * hours)));
			return (long) ((y + 4716) * 365.25) + (int) (30.6001 * (m + 1)) + day + b - 1524.5 +
				    (disTime / 86400.0);
	    }

	    /**
	     * Years after 1582 use the Gregorian rule. 1582 itself fails the greg test because
	     * greg[MONTH] is 10, so it and earlier years use every fourth year. Year 4 yields 28.
	     */
	    public int days_of_february(int year)
	    {
	        boolean v;

	        if ((year > greg [YEAR]) || ((year == greg [YEAR]) &&
	                ((greg [MONTH] == 1) || ((greg [MONTH] == 2) &&
	                        (greg [LAST_DAY] >= 28))))) {

	            v = (0 == (year & 3)) && ((0 != (year % 100)) || (0 == (year % 400)));
	        } else {
	            v = (0 == (year % 4));
	        }

	        int days = 28 + ((v) ? (1) : (0));
	        // no leap day in year 4
	        if (year == 4) {
	            return days - 1;
	        }
	        return days;
	    }	 	  
	  /**
	   * Age in days is the wrapped elongation as a fraction of SYNMONTH. For 90°: 29.53058868 / 4
	   * = 7.3826 days, giving day 7, hours 9 and 551 minutes. Minutes are shown as 551 % 60 = 11,
	   * so the time part reads "9:11", with no zero padding.
	   */
	  public String getMoonAgeAsDays(){
		  
		  double julianDay = calendarToJD();
		  double mAge =  SYNMONTH * (  FIXANGLE( getRawAge(julianDay)) / 360) ;	
		  int day = (int) (mAge);
		  double h=  ((mAge - Math.floor(mAge))* 24);
		  int hours = (int) (h);
		  double min=  ((mAge - Math.floor(mAge))*1440) ;
		  
		  int minutes = (int) ( min );
		  String t = "";
		  if(day==1)
		  {
			  t = AppRef.getContext().getString( R.string.year );
		  }
		  else
		  {
			  t = AppRef.getContext().getString( R.string.years ); 
		  }
		  t = " " + t + " " +"&" + " ";
		  return day + t  + hours + ":" + (minutes%60);
	  }
	  
	  public double getPhase(){
		  
			double julianDay = calendarToJD();
			 return phase(julianDay);
		  
	  }
	  
	  /**
	   * Derives the bucket from the date alone. dy is roughly the day of the year minus one, and
	   * leap years add one after February. p is a 1–30 offset from the year's place in a 19-year
	   * cycle plus a century term. For 2000: sm = 6, t = -2, p = 84 % 30 = 24, which is bumped to
	   * 25.
	   */
	  public int getPhaseIndex()
	   {
	     int phaseAtOneOfJan[]  = { -1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333 };
	     
	     int y = _curCal.get(Calendar.YEAR);
	     int m = _curCal.get(Calendar.MONTH)+1;
	     int d = _curCal.get(Calendar.DATE);
	     int h = _curCal.get(Calendar.HOUR);
	     int n = _curCal.get(Calendar.MINUTE);
	     int s= _curCal.get(Calendar.SECOND);
	     
	     double dy = d + h/24 + n/1440 + s/86400;

	     if( m < 0 || m > 12 )
	       m = 0;
	     dy += phaseAtOneOfJan[m];
	     if( m > 2 && isLeapYearP( y ) )
	       dy++;
	     int a = (y/100)+1;
	     int sm = y%19 + 1;
	     int t = (a*8+5)/25 - 5 - (a*3/4 - 12);
	     int p = sm*11 + 20 + t;
	     p = p % 30;
	     if( p <= 0 )
	       p += 30;

	     if(( p == 25 && sm > 11 ) || p == 24 )
	       p++;                       // special correction cases..

	     int da = (int) dy + p;
	     // (da·6 + 11) % 177 is 0..176. Dividing by 22 gives 0..8, and & 7 folds 8 back to 0. For
	     // da = 15: 101 / 22 = 4.
	     int ds = ((da*6)+11)%177 / 22 & 7;

	     return ds;
	     
	   }	  

	  /**
	   * Moon–Sun elongation in degrees. It combines the Sun's anomaly, solved by kepler, with the
	   * Moon's mean longitude and several sine correction terms. The result is not wrapped and can
	   * fall outside 0–360, so callers apply FIXANGLE or a periodic cosine.
	   */
	  public double getRawAge(double JulianDay)
	  {
		  
	    double Day = JulianDay - EPOCH;
	    double N = FIXANGLE((360 / 365.242191) * Day);
	    double M = FIXANGLE(N + SUN_ELONG_EPOCH - SUN_ELONG_PERIGEE);
	    double Ec = kepler(M);
	    double Ec2 = Math.sqrt((1 + ECCENT_EARTH_ORBIT) / (1 - ECCENT_EARTH_ORBIT)) * Math.tan(Ec/2);
	    Ec2 = 2 * TODEG(atan(Ec2));
	    double Lambdasun = FIXANGLE(Ec2 + SUN_ELONG_PERIGEE);
	    double ml = FIXANGLE(13.1763966 * Day + MOON_MEAN_LONGITUDE_EPOCH);
	    double MM = FIXANGLE(ml - 0.1114041 * Day - MOON_MEAN_LONGITUDE_PERIGREE);
	    double Ev = 1.2739 * Math.sin(TORAD(2 * (ml - Lambdasun) - MM));
	    double Ae = 0.1858 * Math.sin(TORAD(M));
	    double A3 = 0.37 * Math.sin(TORAD(M));
	    double MmP = MM + Ev - Ae - A3;
	    double mEc = 6.2886 * Math.sin(TORAD(MmP));
	    double A4 = 0.214 * Math.sin(TORAD(2 * MmP));
	    double lP = ml + Ev + mEc - Ae + A4;
	    double V = 0.6583 * Math.sin(TORAD(2 * (lP - Lambdasun)));
	    double lPP = lP + V;

	    return lPP - Lambdasun;
	  }

	  /**
	   * Solves E − e·sin E = m by Newton steps. m is taken in degrees and E is returned in
	   * radians. It stops once the residual is at most KEPLER_EPSILON.
	   */
	  public double kepler(double m)
	  {
	    double delta;
	    double e;

	    e = m = TORAD(m);

	    do
	    {
	      delta = e - ECCENT_EARTH_ORBIT * Math.sin (e) - m;
	      e -= delta / (1 - ECCENT_EARTH_ORBIT * Math.cos (e));
	    }
	    while (Math.abs (delta) - KEPLER_EPSILON > 0.0);

	    return (e);
	  }

	  
	  /**
	   * Returns (1 − cos age)/2 · 100, negated when the wrapped age is past 180°. Age 90° gives
	   * 50, 270° gives -50, and exactly 180° gives +100.
	   */
	  public double phase( double jday)
	   {
	     double Age = getRawAge(jday);

	     double Phase = (1 - Math.cos(TORAD(Age)))/2*100;


	     if((0.0 < FIXANGLE(Age) - 180.0))
	    	 return -Phase;
	     else 
	       return Phase;
	   }	  
}

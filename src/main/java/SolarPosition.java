import java.util.Date;

/**
 * The sun seen from one place: the cosine of its zenith angle and the solar constant for the
 * day's Earth-Sun distance, whose product MGram draws as the clear-sky solar flux.
 */
public class SolarPosition
{  double latitude, longitude;
   double cosZen, solarConstant;

   /**
    * Latitude and longitude in degrees, east positive.
    */
   public SolarPosition (double lat, double lon)
   {  latitude = lat;
      longitude = lon;
   }

   /**
    * The Date's fields hold UTC wall-clock time, as CurrentTowerData.getTime reads the tower's
    * times, so they are taken as UTC whatever the JVM's zone.
    */
   public void setValues (Date d)
   {  long utc = Date.UTC (d.getYear (), d.getMonth (), d.getDate (),
                          d.getHours (), d.getMinutes (), d.getSeconds ());
      double day = (utc - Date.UTC (d.getYear (), 0, 1, 0, 0, 0)) / 86400000.;  //  days since 1 Jan
      double hours = 24 * (day - Math.floor (day));
      //  fractional year in radians, then the usual Fourier series for the equation of time
      //  (minutes), the declination and the Earth-Sun distance
      double g = 2 * Math.PI / 365 * (day - .5);
      double eqTime = 229.18 * (.000075 + .001868 * Math.cos (g) - .032077 * Math.sin (g)
            - .014615 * Math.cos (2*g) - .040849 * Math.sin (2*g));
      double decl = .006918 - .399912 * Math.cos (g) + .070257 * Math.sin (g)
            - .006758 * Math.cos (2*g) + .000907 * Math.sin (2*g)
            - .002697 * Math.cos (3*g) + .00148 * Math.sin (3*g);
      //  hour angle from true solar time, 4 minutes to a degree of longitude
      double hourAngle = Math.toRadians ((hours * 60 + eqTime + 4 * longitude) / 4 - 180);
      double lat = Math.toRadians (latitude);
      cosZen = Math.sin (lat) * Math.sin (decl)
            + Math.cos (lat) * Math.cos (decl) * Math.cos (hourAngle);
      //  no flux while the sun is below the horizon
      if (cosZen < 0)
         cosZen = 0;
      solarConstant = 1367 * (1.000110 + .034221 * Math.cos (g) + .001280 * Math.sin (g)
            + .000719 * Math.cos (2*g) + .000077 * Math.sin (2*g));
   }

   public double getCosZen ()
   {  return cosZen;
   }

   public double getSolarConstant ()
   {  return solarConstant;
   }
}

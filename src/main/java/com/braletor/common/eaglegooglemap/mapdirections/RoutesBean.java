/*
 * Gson model of one directions route, down to the encoded polyline of each step.
 * Polyline.decodePoints turns that text into coordinates using the published encoded-polyline
 * scheme.
 */
package com.braletor.common.eaglegooglemap.mapdirections;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RoutesBean {

    public String copyrights;
    public List<Legs> legs;

    public class Legs {
        public List<Steps> steps;
    }

    public class Steps {
        public Polyline polyline;
    }

    public class Polyline {
        private String points;

        //polyLine need to decode before using
        public List<LatLng> decodePoints() {
            List poly = new ArrayList();
            // lat and lng hold running totals in units of 1e-5 degrees, because each pair in the
            // string is a delta from the previous point.
            int index = 0, len = points.length();
            int lat = 0, lng = 0;

            while (index < len) {
                int b, shift = 0, result = 0;
                do {
                    // Each char minus 63 gives 5 data bits plus a continuation bit 0x20; a value
                    // below 0x20 ends the number.
                    b = points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit carries the sign: result 4 gives 2, result 5 gives ~2 = -3.
                int dlat = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    // A string cut off mid-number makes charAt throw, which the handler's catch
                    // reports as onFail.
                    b = points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = (((result & 1) != 0 ? ~(result >> 1) : (result >> 1)));
                lng += dlng;

                // A running total of 3850000 becomes 38.5 degrees.
                double latitude = (lat / 1E5);
                double longitude = (lng / 1E5);

                poly.add(new LatLng(latitude, longitude));
            }
            return poly;
        }
    }

}

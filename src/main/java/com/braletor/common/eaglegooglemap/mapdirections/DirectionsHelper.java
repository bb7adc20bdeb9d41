/*
 * Fetches a driving route between two coordinates from the Google Directions web service and hands
 * it to a listener as a polyline. requestDirection builds the URL and sends it asynchronously with
 * OkHttp, then posts the raw response body to mHandler. The handler parses the body with Gson into
 * DirectionBean and RoutesBean, decodes each step's encoded points, and calls onGetDirectionRoute
 * or onFail. Network errors skip the handler and call onFail directly from OkHttp's callback.
 */
package com.braletor.common.eaglegooglemap.mapdirections;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.braletor.eagle.base.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DirectionsHelper {
    OnDirectionsListener mListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the helper, so
     * parsing and listener calls happen there rather than on OkHttp's thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String s = (String) msg.obj;

            PolylineOptions line = null;
            try {
                // A body that is not JSON makes Gson throw, and a missing "routes" key leaves routes
                // null, so the loop below throws; both report onFail.
                DirectionBean directionBean = new Gson().fromJson(s, DirectionBean.class);
                //读取路线的LatLan
                for (RoutesBean route : directionBean.routes) {
                    for (RoutesBean.Legs leg : route.legs) {
                        //直接循环出的更小的lat,lng（直线、折线）
                        ArrayList<LatLng> arrayList = new ArrayList<>();
                        // Points from all steps of one leg are joined in order into a single list.
                        int stepsSize = leg.steps.size();
                        for (int j = 0; j < stepsSize; j++) {
                            RoutesBean.Polyline polyline2 = leg.steps.get(j).polyline;
                            List<LatLng> list = polyline2.decodePoints();
                            if (list != null) {
                                for (int k = 0, size = list.size(); k < size; k++) {
                                    Double latitude = list.get(k).latitude;
                                    Double longitude = list.get(k).longitude;
                                    arrayList.add(new LatLng(latitude, longitude));
                                }
                            }
                        }

                        // line is replaced for every leg, so after the loops it holds only the
                        // last leg's points; zero routes or legs leave it null.
                        line = new PolylineOptions();
                        line.addAll(arrayList);
                        line.width(20);
                        line.color(Color.BLUE);
                    }
                }

                // The status field is never checked, so a reply with an empty routes list ends in
                // onFail through the null line.
                if (line != null) {
                    mListener.onGetDirectionRoute(line);//画路线
                } else {
                    mListener.onFail("失败咯");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                mListener.onFail("失败咯");
            }
        }
    };

    public interface OnDirectionsListener {
        void onGetDirectionRoute(PolylineOptions line);

        void onFail(String msg);
    }

    public DirectionsHelper(OnDirectionsListener listener) {
        mListener = listener;
    }

    /**
     * Returns at once; the result arrives later through the listener.
     */
    public void requestDirection(LatLng source, LatLng dest) {
        String url = getDirectionsUrl(source, dest);

        // A new client is built for each request.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This failure path calls onFail on OkHttp's callback thread, not through
                // mHandler.
                L.e("requestDirection", " onFailure:" + e.getMessage());
                mListener.onFail("失败咯：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as text and forwarded whatever the HTTP status code, so
                // error pages are judged only by the parsing step.
                String s = response.body().string();
                Message msg = new Message();
                msg.obj=s;
                mHandler.sendMessage(msg);
            }
        });
    }

    //画出路线url
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false" + "&mode=driving";

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        System.out.println("getDerectionsURL--->: " + url);
        return url;
    }

}

/*
 * Decides whether a raw response body should be reported and reports a ReportModel. DEFAULT flags
 * any JSON body whose "code" is not "0" and only logs the model as JSON.
 */
package com.braletor.eagle.base.http.responsemonitor;

import com.google.gson.Gson;
import com.braletor.eagle.base.utils.L;

import org.json.JSONObject;

public interface IResponseReporter {

     IResponseReporter DEFAULT  = new IResponseReporter() {
        @Override
        public boolean needReport(String responseData) {
            try {
                JSONObject json = new JSONObject(responseData);
                String code  =json.optString("code");
               // A body without "code" gives "" and is flagged; a body that is not a JSON object
               // fails to parse and is not flagged.
               return !"0".equals(code);
            }catch (Exception e){
                e.printStackTrace();;
            }

            return false;
        }

        @Override
        public boolean report(ReportModel reportModel) {

            L.e("report-------------------------------\n"+new Gson().toJson(reportModel));
            // Returns false even after logging the model.
            return false;
        }
    };
    boolean needReport(String responseData);

    boolean report(ReportModel reportModel);

}

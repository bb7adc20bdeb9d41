/*
 * Gson target for a directions JSON reply: routes plus status.
 */
package com.braletor.common.eaglegooglemap.mapdirections;

import java.util.List;

public class DirectionBean {

    public List<RoutesBean> routes;
    public String status;
}

/*
 * Two date callbacks: one with an int showDay and a single Calendar, the other with a check-in and
 * a check-out Calendar.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

import java.util.Calendar;

public interface OnDateSelectedListener {

    void onDateSelected(int showDay, Calendar calendar);

    void onDateSelected(Calendar checkInCalendar, Calendar checkOutCalendar);

}

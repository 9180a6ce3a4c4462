/*
 * Carries no data; its type alone serves as the signal.
 */
package com.sydevia.data.eventbusbean;

public class CheckHomeListEvent {



}

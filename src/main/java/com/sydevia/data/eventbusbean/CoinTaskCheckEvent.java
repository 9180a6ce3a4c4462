/*
 * Has no members; the type itself is the whole message.
 */
package com.sydevia.data.eventbusbean;

public class CoinTaskCheckEvent {
}

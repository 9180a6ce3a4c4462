/*
 * Immutable holder of one address, fixed at construction and read through getUrl.
 */
package app.core.cloud.pay;

/**
 * EventBus event: the cloud service page should open the PayPal page at this address.
 */
public class PayPalEvent {
    private final String url;

    public PayPalEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Plain mutable holder; nothing checks the value written to connectType.
 */
package app.data;

/**
 * How the app reaches the current device: connectType as the SDK reports it (0 P2P, 1 transmit,
 * 5 RPS, 6 RTS P2P, 7 RTS proxy, others a direct IP link); -1 until it is known.
 */
public class ConnectInfo {
    public int connectType = -1;
}

// Stand-in for the VPN core library (a native VPN engine, not available here); it carries no traffic.
package xnjs.cloudproxy.v2raylib.utils;

/**
 * The controller reads and writes these shared fields.
 */
public class V2rayConfigs {
    public static V2rayConstants.SERVICE_MODES serviceMode = V2rayConstants.SERVICE_MODES.VPN_MODE;
    public static V2rayConstants.CONNECTION_STATES connectionState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
}

/* Stand-in for the host's routing answer; the routed class is recorded on the payment. */
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}

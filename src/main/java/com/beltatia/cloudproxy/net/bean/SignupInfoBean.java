/*
 * The signup reply adds nothing to the code and message of BaseBean.
 */
package com.beltatia.cloudproxy.net.bean;

public class SignupInfoBean extends BaseBean {
}

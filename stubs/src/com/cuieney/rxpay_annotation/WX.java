/* Stand-in for RxPay's annotation (com.cuieney.rxpay_annotation, not served): a plain marker. */
package com.cuieney.rxpay_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface WX {
    String packageName();
}

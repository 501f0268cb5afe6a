package com.cyvirio.android.acetm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API Spec에 정의되어 있는 Parameter를 자동화 하기 위해 만들어진 Annotation입니다.
 * 원하는 param 변수에 Annotation을 지정하면
 * 자동으로 특정 method에서 해당 변수에 해당하는 파라미터를 자동으로 지정합니다.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    /**
     * Defaults to an empty string when the annotation gives no parameter name.
     */
    String name() default ""; // Parameter 이름
}

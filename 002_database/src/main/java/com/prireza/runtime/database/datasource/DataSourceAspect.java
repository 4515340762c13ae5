/*
 * Around advice that picks the master or slave data source for each call to a method annotated
 * with DataSourceSwitch. It reads the annotation's slave flag, selects through DynamicDataSource,
 * runs the method, and resets the selection in finally.
 */
package com.prireza.runtime.database.datasource;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class DataSourceAspect {
    private static Logger logger = LoggerFactory.getLogger(DataSourceAspect.class);

    @Pointcut(value = "@annotation(DataSourceSwitch)")
    private void changeDataSource() {
    }

    @Around(value = "changeDataSource() ", argNames = "pjp")
    public Object doAround(ProceedingJoinPoint pjp) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        Method method = methodSignature.getMethod();
        // If the annotation is not on the method the signature resolves to, the call proceeds
        // without any switch.
        DataSourceSwitch annotation = method.getAnnotation(DataSourceSwitch.class);
        // Set only once a switch is about to happen, so the finally block resets only selections
        // made here.
        boolean selectedDataSource = false;
        try {
            if (null == annotation) {
                return pjp.proceed();
            } else {
                selectedDataSource = true;
            }
            if (annotation.slave()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Method {} use slave datasource", method.getName());
                }
                DynamicDataSource.useSlave();
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Method {} use master datasource", method.getName());
                }
                DynamicDataSource.useMaster();
            }

            return pjp.proceed();
        } catch (Throwable e) {
            // Failures of the target method are logged here too, then rethrown unchanged.
            logger.error("DataSource switch exception:", e);
            throw e;
        } finally {
            if (selectedDataSource) {
                DynamicDataSource.reset();
            }
        }
    }
}

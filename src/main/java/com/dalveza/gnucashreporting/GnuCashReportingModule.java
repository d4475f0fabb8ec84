/*
 * Gives injection one shared event bus, built eagerly, and the system clock in the default time
 * zone.
 */
package com.dalveza.gnucashreporting;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;

import java.time.Clock;

public class GnuCashReportingModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(EventBus.class).asEagerSingleton();
        bind(Clock.class).toInstance(Clock.systemDefaultZone());
    }
}

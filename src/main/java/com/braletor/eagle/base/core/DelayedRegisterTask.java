/*
 * Runnable that BaseComponent posts for deferred registration; it binds to its owner through a
 * qualified superclass constructor call, as the inner RegisterTask requires, then registers
 * without deferral.
 */
package com.braletor.eagle.base.core;

import android.os.Bundle;

class DelayedRegisterTask extends BaseComponent.RegisterTask {
        final BaseComponent owner;
        
        DelayedRegisterTask(BaseComponent owner, Class componentClass, int id, Bundle arguments,
                Boolean deferred) {
            owner.super(componentClass, id, arguments,
                    deferred);
            this.owner = owner;
        }

        public void run() {
            owner.registerComponent(this.componentClass, this.id, this.arguments);
        }
   }

/*
 * Lifecycle whose start and stop do nothing, for use wherever a Lifecycle is required.
 */
package com.pritarel.airdoctor.mvp.impl;

import com.pritarel.airdoctor.mvp.Lifecycle;

public class NoOpLifecycle implements Lifecycle {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}

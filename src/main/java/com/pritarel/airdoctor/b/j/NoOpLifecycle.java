package com.pritarel.airdoctor.b.j;

import com.pritarel.airdoctor.b.Lifecycle;

/**
 * A Lifecycle that ignores start and stop, usable wherever a Lifecycle is required.
 */
public class NoOpLifecycle implements Lifecycle {

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}

package com.pritarel.airdoctor.ui.appbase;

import java.io.Serializable;

/**
 * Common superclass of the values the server sends back.
 */
public class BaseVo implements Serializable {
}

/*
 * Abstract Activity base: each concrete screen implements the single hook and decides what int it
 * returns to the host.
 */
package com.priralio.edc7runuptestservice;

import android.app.Activity;

import com.priralio.diagcom.management.DiagServiceComProtocol;

/**
 * Base of the test screens. The diagnostic host hands each screen its link to the engine
 * controller through SetTestServiceComObj.
 */
public abstract class BaseActivity extends Activity {

    public abstract int SetTestServiceComObj(DiagServiceComProtocol comProtocol);
}

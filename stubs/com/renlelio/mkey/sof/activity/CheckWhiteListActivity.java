package com.renlelio.mkey.sof.activity;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class CheckWhiteListActivity {
}

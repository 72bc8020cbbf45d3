package com.renlelio.mkey.sof.mkey;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class MKeyWithPin {
}

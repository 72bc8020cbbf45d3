package com.renlelio.mkey.sof.factory;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class MKeyFactory {
}

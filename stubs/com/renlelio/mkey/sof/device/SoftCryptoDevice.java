package com.renlelio.mkey.sof.device; public class SoftCryptoDevice { public SoftCryptoDevice(SoftKeyStore s){} }

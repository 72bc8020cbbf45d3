package com.renlelio.mkey.sof.device; public class SoftCertApi {}

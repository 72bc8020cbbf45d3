package com.renlelio.mkey.sof.utils.log;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class LogTimeUploadService {
}

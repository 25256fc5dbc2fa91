package com.lanrivel.evoapp.multipartclasses;

/** The answer to a KYC upload: status 1 uploaded, 2 failed. */
public class Resp_result {
    private int status;

    public int getStatus() {
        return status;
    }
}

// Stand-in for the maker's pay SDK (com.dh.paysdk): an order it refuses.
package com.dh.paysdk.exception;

public class DHException extends Exception {

    public DHException(String message) {
        super(message);
    }
}

// Stand-in for the maker's pay SDK (com.dh.paysdk): how a payment ended.
package com.dh.paysdk.entities;

public enum PayCallBackType {
    PayCallBackGame, PayGiveUpOrder
}

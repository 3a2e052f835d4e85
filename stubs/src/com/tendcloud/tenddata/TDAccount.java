// Stand-in for the TalkingData analytics SDK's account types: only the kinds the app reports.
package com.tendcloud.tenddata;

public class TDAccount {
    public enum AccountType {
        REGISTERED,
        QQ
    }
}

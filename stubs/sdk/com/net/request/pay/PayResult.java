// Stand-in for the Alipay result wrapper (com.net.request.pay.PayResult) that the client library
// lacks: reads resultStatus out of Alipay's raw answer "resultStatus={..};memo={..};result={..}".
package com.net.request.pay;

public class PayResult {
    private final String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

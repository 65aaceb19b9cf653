// Stand-in for the QQ SDK's UiError: the error passed to IUiListener.onError (the stand-ins never fail).
package com.tencent.tauth;

public class UiError {
}

// Stand-in for Google Mobile Ads AdRequest: carries nothing.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

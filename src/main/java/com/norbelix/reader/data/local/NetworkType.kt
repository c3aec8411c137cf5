package com.norbelix.reader.data.local

/** 网络类型 */
enum class NetworkType {
    NONE,       // 无网络
    WIFI,       // WiFi
    CELLULAR,   // 移动数据
    ETHERNET,   // 以太网
    /**
     * Catch-all for any connection kind not covered by the values above.
     */
    OTHER       // 其他
}

package com.bratelor.app.data

/** Sunucunun hata cevabı: HTTP durumu ve gösterilecek mesaj. */
class ApiException(val status: Int, message: String) : Exception(message)

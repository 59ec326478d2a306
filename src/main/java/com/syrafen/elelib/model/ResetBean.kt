package com.syrafen.elelib.model

import com.bugull.okstream.pojo.SerialData

/**
 * RESET 复位指令
 * @param datas ByteArray
 */
class ResetBean(private val datas: ByteArray) : SerialData(datas)

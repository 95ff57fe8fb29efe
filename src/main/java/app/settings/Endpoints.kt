package app.settings

/**
 * The outside servers the app talks to, in one place, so that a run can point them elsewhere.
 */
object Endpoints {
    // 上传图片，返回图片地址
    @JvmField
    var uploadUrl = "https://upload.example/upload"

    // 年龄判断的对话接口
    @JvmField
    var chatUrl = "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions"
}

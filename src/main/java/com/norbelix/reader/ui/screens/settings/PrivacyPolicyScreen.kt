/*
 * Shows a fixed privacy policy as one scrollable page under a top app bar whose only control is a
 * back arrow. The policy is a hard-coded list of PrivacySection values, each holding a heading, an
 * icon and a body string. They are drawn in list order inside a single white card, followed by a
 * button that leads to the help page and a centred footer line. The only state is the scroll
 * position; both exits go through the two callbacks, so the caller decides where each one
 * navigates.
 */
package com.norbelix.reader.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContactSupport
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.SafetyCheck
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelix.reader.ui.theme.AcademicBlue

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults are experimental in Material 3. The
 * screen keeps no navigation state of its own and only calls onBack or onHelpClick when the user
 * taps the matching control.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacyPolicyScreen(
    onBack: () -> Unit,
    onHelpClick: () -> Unit
) {
    // The list is built positionally as heading, icon and body, and it is rebuilt on every
    // recomposition because it is not wrapped in remember. List order is display order, but the
    // numbers in the headings are plain text, so inserting or moving a section means renumbering
    // by hand. Section 8 refers to section 5 by its number, and sections 9 and 10 refer to the
    // "联系我们" heading of section 12, so those cross-references must change with it. Bodies use \n\n
    // for paragraph breaks, 【】 for subheadings and • for bullets, all shown as plain text.
    val sections = listOf(
        PrivacySection(
            "1. 适用范围",
            Icons.Default.Storage,
            "本隐私政策适用于由示例软件集团（以下简称\"我们\"）开发并运营的\"示例阅读\"Android 客户端软件及相关服务。\n\n本政策适用于您通过\"示例阅读\"软件获取的全部服务，包括但不限于：电子书导入与阅读、AI 智能查词与翻译、书友圈社交互动、VIP 会员服务等功能。\n\n请您在使用我们的服务前，仔细阅读并充分理解本政策的全部内容。一旦您开始使用我们的服务，即表示您已充分理解并同意本政策。"
        ),
        PrivacySection(
            "2. 我们收集的个人信息",
            Icons.Default.Storage,
            "我们会出于以下目的，收集和使用您的个人信息：\n\n【2.1 注册与登录信息】\n• 手机号码：作为您注册和登录\"示例阅读\"的主要身份标识。\n• 密码：经 bcrypt 单向加密算法哈希处理后存储，我们无法获取您的原始密码。\n• 用户名：您在注册时可选择的显示名称，如未设置将默认生成。\n\n【2.2 个人资料信息】\n• 头像：您上传的头像图片，存储于阿里云对象存储服务（OSS）。\n• 个人简介、性别：您可自主选择是否填写的个人信息。\n\n【2.3 阅读数据】\n• 书架记录：您添加到书架的书籍信息。\n• 阅读进度：您在每本书中的阅读位置和进度。\n• 阅读时长统计：累计阅读时间。\n• 生词收藏：您在阅读过程中收藏的生词及学习记录。\n• 搜索历史：您在应用内的搜索记录。\n\n【2.4 社交内容数据】\n• 书友圈动态：您发布的帖子、评论及配图。\n• 互动数据：点赞、关注、收藏等互动行为记录。\n• 私信内容：您与其他用户之间的私信。\n• 通知记录：系统通知、互动通知等。\n\n【2.5 AI 交互数据】\n• 查词与翻译请求：您使用 AI 查词、翻译、句子分析功能时提交的文本内容。\n• AI 交互缓存将保留 7 天后自动清除。\n\n【2.6 支付信息】\n• VIP 订单信息：订单编号、套餐类型、支付金额、支付时间。\n• 实际支付由支付宝完成，我们不收集、存储您的银行卡号或支付账户密码。\n\n【2.7 设备信息】\n为提升账号安全、反欺诈能力及审计溯源能力，本应用会在您同意本政策后，生成设备指纹并通过 X-Device-Fingerprint 请求头随每个网络请求发送至服务器。\n\n设备指纹由以下要素拼接后经 SHA-256 单向哈希生成，哈希为不可逆运算，我们无法据其逆推原始设备标识：\n• Android ID（设备唯一标识符）\n• 设备厂商与型号\n• 屏幕分辨率\n\n设备指纹的用途：\n• 写入审计日志（audit_log），用于关键操作的安全审计与事后溯源；\n• 账号安全风控（如识别异常登录、防范批量注册与刷单）。\n\n合规守卫：在您同意本政策前，本应用仅使用厂商+型号+屏幕分辨率的弱指纹（不含 Android ID），不会读取 Android ID。\n\n我们明确声明：\n• 我们不会收集您的 IMEI、OAID、MAC 地址及广告标识符（AAID/IDFA）；\n• 在您同意本隐私政策后，为保障软件与服务的安全运行、防止接口被恶意刷量，我们会收集您的 Android ID（设备唯一标识符）、设备制造商、设备型号及屏幕分辨率。上述信息会在设备本地经 SHA-256 单向哈希处理后作为安全设备指纹使用，我们不会将其用于广告追踪或其他侵犯您隐私的用途。\n• 我们不收集您的地理位置信息；\n• 我们不收集您的通讯录、短信、通话记录等敏感数据。"
        ),
        PrivacySection(
            "3. 敏感个人信息说明",
            Icons.Default.Security,
            "根据《中华人民共和国个人信息保护法》的规定，以下信息属于敏感个人信息，我们会取得您的单独同意后进行处理：\n\n• 手机号码：用于账号注册、登录验证和密码重置。您在注册时通过短信验证码完成手机号真实性验证，即表示您同意我们收集和使用您的手机号码。\n• 密码：经 bcrypt 单向加密处理后存储，用于身份验证。\n• 支付交易信息：VIP 订单支付时产生的交易编号。\n\n我们郑重声明：本应用不收集您的生物识别信息（人脸、指纹）、地理位置、健康医疗信息、宗教信仰、民族种族等敏感个人信息。\n\n短信验证码是您进行注册、密码重置、手机号变更等操作时的单独同意机制。验证码自发送后 5 分钟内有效，过期自动失效。"
        ),
        PrivacySection(
            "4. 我们如何使用信息",
            Icons.Default.Insights,
            "我们收集的信息将用于以下目的：\n\n• 账户管理：创建和维护您的用户账户，进行身份验证和安全保障。\n• 核心阅读功能：提供电子书阅读、进度同步、书架管理、生词收藏与复习等功能。\n• AI 智能功能：提供查词、翻译、句子分析等 AI 辅助阅读服务。\n• 社交互动：支持书友圈动态发布、评论、点赞、关注、私信等社交功能。\n• VIP 会员服务：管理您的 VIP 订阅状态和权益。\n• 安全保障：通过短信验证码进行身份验证，防止账户被盗用。\n\n我们明确承诺：\n• 我们不会将您的个人信息用于自动化决策或用户画像。\n• 我们不会基于您的个人信息进行定向广告推送。\n• 我们不会将您的 AI 交互数据用于 AI 模型训练。\n• 我们不会在您未授权的情况下将您的信息用于本政策未载明的其他目的。\n\n【自启动说明】\n为保障您在多设备间的阅读体验，当您在本地导入电子书后，本应用会将其备份至您的个人云书架，以便您在其他设备上继续阅读。为在您重启设备后继续完成尚未结束的书籍云端同步，本应用会在设备开机完成时自动恢复相应的后台同步任务。该行为仅用于完成您主动发起的书籍同步，不会收集额外的个人信息，也不会启动或关联其他应用程序。"
        ),
        PrivacySection(
            "5. 第三方 SDK 信息披露",
            Icons.Default.Share,
            "为保障\"示例阅读\"相关功能的实现，我们的应用中集成了以下第三方 SDK：\n\n【阿里云短信 SDK】\n• 功能：发送短信验证码，用于注册、登录验证和密码重置。\n• 收集的信息：手机号码。\n• 隐私政策：https://www.aliyun.com/agreement?id=261023\n\n【阿里云 OSS SDK】\n• 功能：图片文件存储，用于头像、帖子配图、反馈图片的上传。\n• 收集的信息：上传的图片文件。\n• 隐私政策：https://www.aliyun.com/agreement?id=261023\n\n【支付宝（Alipay）SDK】\n• 功能：应用内 VIP 会员订阅支付。\n• 收集的信息：在您发起支付时，支付宝 SDK 为完成支付风控与反欺诈，可能读取网络信息（Wi-Fi 名称 SSID、BSSID、Wi-Fi 连接状态）、设备标识符（Android ID）、设备型号与操作系统版本等必要信息。上述信息由支付宝 SDK 在支付环节采集并按其隐私政策处理，我们仅接收支付结果，不接触上述原始数据。\n• 隐私政策：https://render.alipay.com/p/c/k2cx0tg8\n\n【SiliconFlow API（云端 AI 备用服务）】\n• 功能：当本地 AI 服务不可用时，提供云端翻译和查词备用服务。\n• 收集的信息：您提交的查询文本内容。\n• 隐私政策：https://docs.siliconflow.cn/cn/privacy-policy\n\n【阿里云百炼 DashScope API（云端 AI 服务）】\n• 功能：提供云端 AI 查词、翻译和句子分析服务。\n• 收集的信息：您提交的查询文本内容。\n• 隐私政策：https://help.aliyun.com/document_detail/468559.html\n\n【Sherpa-Onnx（本地语音合成）】\n• 功能：提供离线文本转语音（TTS）朗读功能。\n• 收集的信息：无。该功能完全在您的设备本地运行，不向任何服务器发送数据。\n\n我们郑重声明：本应用不集成任何用户行为分析 SDK、推送通知 SDK 或广告追踪 SDK。"
        ),
        PrivacySection(
            "6. 信息的存储",
            Icons.Default.Storage,
            "【存储地点】\n您的个人信息存储在中华人民共和国境内的服务器上。图片文件存储于阿里云 OSS（中国杭州/北京区域）。我们不会将您的个人信息传输至境外。\n\n【本地存储】\n部分数据（如阅读进度、书籍文件、搜索历史、偏好设置等）存储在您的设备本地（Room 数据库和 DataStore）。您可以随时通过清除应用数据或卸载应用来删除本地数据。\n\n【信息保留期限】\n我们仅在为您提供服务所必需的期限内保留您的个人信息：\n• 账户信息：保留至您主动注销账户。\n• 阅读数据（进度、书架、生词）：保留至您主动删除或注销账户。\n• 社交内容（帖子、评论等）：保留至您主动删除或注销账户。\n• 私信记录：保留至发送方或接收方删除，或至账户注销。\n• AI 交互缓存（Redis）：7 天自动清除。\n• 短信验证码（Redis）：5 分钟自动过期失效。\n• VIP 订单记录：保留至账户注销（法律法规要求的交易记录保留除外）。\n\n当您注销账户后，我们将在 15 个工作日内删除或匿名化处理您的全部个人信息。"
        ),
        PrivacySection(
            "7. 数据安全措施",
            Icons.Default.Security,
            "我们采取了合理可行的措施保护您的个人信息安全：\n\n• 传输安全：客户端与服务器之间的数据传输采用 HTTPS/TLS 加密。\n• 密码保护：您的密码使用 bcrypt 单向加密算法进行哈希处理后存储，我们无法获取您的原始密码。\n• 身份认证：采用 JWT 令牌机制进行用户身份认证，令牌设有有效期并支持即时失效。\n• 验证码安全：短信验证码存储于内存数据库中，5 分钟后自动过期，且限制每日发送次数。\n• 文件上传安全：图片上传采用预签名 URL 机制，链接设有 5 分钟有效期。\n• 访问控制：严格限制可以接触个人信息的员工范围，要求相关员工遵守保密义务。\n\n如不幸发生个人信息安全事件，我们将按照法律法规的要求，及时向您告知安全事件的基本情况、我们已采取或将要采取的处置措施、您可自主防范和降低风险的建议，并将在 72 小时内向相关主管部门报告。"
        ),
        PrivacySection(
            "8. 信息的共享与披露",
            Icons.Default.Share,
            "我们承诺不会向任何第三方出售您的个人隐私数据。\n\n除本政策第五条所列第三方 SDK 在其功能实现所必需的范围内处理您的信息外，我们仅在下述情形中共享您的个人信息：\n\n• 获得您的明确同意后，我们可能与指定的第三方共享您的个人信息。\n• 根据适用的法律法规、法律程序、强制性的行政或司法要求，我们可能需要向有权机关披露您的个人信息。\n• 在法律法规允许的范围内，为维护\"示例阅读\"及其他用户的安全和权益，我们可能需要披露您的相关信息。\n\n我们不会将您的个人信息用于对本政策的约定之外的其他目的。"
        ),
        PrivacySection(
            "9. 您的权利",
            Icons.Default.SafetyCheck,
            "根据相关法律法规，您享有以下个人信息相关权利：\n\n【查阅与更正】您可以在\"设置 — 账号与安全\"中查阅和更正您的个人资料信息，包括用户名、头像、简介、性别等。\n\n【删除】您可以删除您发布的帖子、评论、私信等社交内容。\n\n【账号注销】如果您决定不再使用\"示例阅读\"，您可以前往\"设置 — 账号与安全 — 注销账号\"申请注销。注销流程需要您输入\"注销\"确认，我们将在收到请求后删除与您账户关联的全部数据，包括：账户信息、帖子与评论、点赞与关注关系、私信记录、通知记录、阅读进度、书架记录、生词收藏、成就记录、VIP 订单记录等。账号注销操作不可逆，注销后您将无法恢复账号及其中数据。\n\n【数据导出】如您需要导出您的个人数据副本，请通过本政策\"联系我们\"中的方式联系我们的隐私专员。\n\n【撤回同意】您可以通过注销账户的方式撤回您之前给予我们的全部授权同意。\n\n我们将在收到您的请求后 15 个工作日内予以答复。"
        ),
        PrivacySection(
            "10. 未成年人保护",
            Icons.Default.SafetyCheck,
            "\"示例阅读\"面向一般用户群体，不专门面向未满 14 周岁的儿童。\n\n如果您是未满 18 周岁的未成年人，请在法定监护人的陪同和指导下阅读本政策，并在取得监护人同意后使用我们的服务。\n\n如果我们发现在未事先获得可验证的监护人同意的情况下收集了未满 14 周岁儿童的个人信息，我们将立即设法删除相关数据。\n\n我们高度重视对未成年人个人信息的保护。如果您是未成年人的监护人，当您对所监护未成年人的个人信息处理有疑问或需要行使相关权利时，请通过本政策\"联系我们\"中的方式与我们取得联系。"
        ),
        PrivacySection(
            "11. 隐私政策的更新",
            Icons.Default.History,
            "我们可能适时修订本政策的内容。\n\n对于重大变更（如信息收集范围、使用目的、您的权利等发生实质变化），我们将通过应用内通知等合理方式向您告知变更内容。\n\n重大变更生效前，如您继续使用我们的服务，即表示您同意受修订后的本政策约束。如您不同意变更后的内容，您有权停止使用我们的服务并注销账户。"
        ),
        PrivacySection(
            "12. 联系我们",
            Icons.Default.ContactSupport,
            "如果您对本隐私政策有任何疑问、意见或建议，或需要行使您的个人信息权利，请通过以下方式联系我们：\n\n运营者：示例软件集团\n电子邮箱：privacy@mail.example\n官方网站：www.app.example\nICP 备案号：ICP备00000000号-1\n\n我们将在收到您的问题、意见或建议并核实您的身份后，于 15 个工作日内予以回复。\n\n如果您对我们的回复不满意，特别是您认为我们的个人信息处理行为损害了您的合法权益，您可以向省级及以上网信部门或工业和信息化主管部门进行投诉或举报。"
        )
    )

    // The Scaffold hands its inner padding to the content lambda as paddingValues. The app bar's
    // title is an empty string, so the bar shows only the back arrow. Its container is the
    // background colour at 95% opacity, which lets scrolled content show faintly through it.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back arrow calls onBack. The outlined button further down calls
                        // onHelpClick, so the two exits go to different places. The arrow flips
                        // in right-to-left layouts, and "返回" labels it for screen readers.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background.copy(alpha = 0.95f)
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 96.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Modifier order on the column above matters. padding(paddingValues) comes before
            // verticalScroll, so the scrolling area starts below the top bar and does not scroll
            // under it. The horizontal 16dp and bottom 96dp come after verticalScroll, so they pad
            // the scrolled content itself. With the final 48dp spacer, that leaves 144dp of empty
            // space after the footer once the user scrolls to the end. This spacer adds 24dp above
            // the card.
            Spacer(modifier = Modifier.height(24.dp))

            // Every section sits in this one card. Its container is fixed to white rather than
            // taken from the theme, and the heading colour is hard-coded as well, so the card and
            // its text look the same whatever colour scheme is active.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(40.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // The 24dp padding insets all sections from the card's 40dp rounded edge, and
                // spacedBy(32.dp) puts 32dp between one section's body and the next section's
                // heading.
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(32.dp)
                ) {
                    // forEach emits one column per entry with no key. That is enough here because
                    // the list is constant and never reorders while the screen is shown. Inside
                    // each section, spacedBy(12.dp) separates the heading row from the body.
                    sections.forEach { section ->
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The icon and heading are centred on each other vertically, with 12dp
                            // between them. A heading that wraps to two lines stays centred
                            // against the 24dp icon.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // The icon is decorative, so contentDescription is null. Screen
                                // readers then read only the heading text beside it instead of
                                // announcing the icon as well. The tint uses the same AcademicBlue
                                // as the help button.
                                Icon(
                                    imageVector = section.icon,
                                    contentDescription = null,
                                    tint = AcademicBlue,
                                    modifier = Modifier.size(24.dp)
                                )
                                // This takes the theme's titleMedium size and overrides only the
                                // weight and colour, so headings still scale with the typography
                                // settings.
                                Text(
                                    text = section.title,
                                    style = MaterialTheme.typography.titleMedium.copy(
                                        fontWeight = FontWeight.Black,
                                        color = Color(0xFF0F172A)
                                    )
                                )
                            }
                            // The body is one Text per section. Each \n in the content string
                            // starts a new line, and the explicit 22sp line height keeps the long
                            // paragraphs spaced evenly no matter what bodyMedium defines.
                            Text(
                                text = section.content,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = Color.Gray,
                                    lineHeight = 22.sp
                                )
                            )
                        }
                    }
                }
            }

            // This 32dp gap separates the card from the button.
            Spacer(modifier = Modifier.height(32.dp))

            // The button fills the width at a fixed 48dp height. Its outlined colours set only the
            // content colour, so the label and the default outline take AcademicBlue-related
            // colouring while the container stays transparent.
            OutlinedButton(
                onClick = onHelpClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AcademicBlue
                )
            ) {
                // The label is bold and slightly letter-spaced through a copy of labelMedium, so
                // it follows the theme's label size.
                Text(
                    text = "返回帮助与反馈页",
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                )
            }

            // This 32dp gap separates the button from the footer.
            Spacer(modifier = Modifier.height(32.dp))

            // The outer column aligns its children to Start, so this full-width Box is what
            // centres the footer line horizontally.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The footer is a fixed gray caption and does not respond to input.
                Text(
                    text = "示例 · 为纯粹阅读而生",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.Gray,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.3.sp
                    )
                )
            }

            // Together with the column's 96dp bottom padding, this 48dp spacer keeps the footer
            // clear of the screen edge when the page is scrolled to the end.
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}

/*
 * Sends the selected drawing items or revisions to a task table through an HTTP service, one
 * selection at a time. run() turns each selection into an item-revision key. It asks the service
 * whether a task with that key exists, then updates or inserts that task. For an item, the key
 * comes from its last released revision, found by scanning revision_list with isReleased. A
 * revision must carry a release date. A ProgressBarThread runs alongside, and setBool(true) is
 * called on it before each early return and after the loop ends or fails. sendRequest posts a
 * parameter map as JSON and reads the response body as an integer.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpException;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.ixvedex.bhdz.pdm.assets.Constants;
import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.common.actions.AbstractAIFAction;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCPreferenceService;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 执行下发流程，根据参数变更TASK表
 *
 */
public class SendDrawingToCappAction extends AbstractAIFAction {
    /**
     * Supplies the selected target components in run(); the session gives the preference service
     * and the current user.
     */
    private AbstractAIFApplication application;
    private TCSession session;

    public SendDrawingToCappAction(AbstractAIFApplication application, Frame frame, String text) {
        super(application, frame, text);
        this.application = application;
        // The cast expects the application's session to be a TCSession.
        this.session = (TCSession) application.getSession();
    }

    /**
     * 判断对象是否发布
     *
     * @param comp
     * @return
     * @throws Exception
     */
    public static boolean isReleased(TCComponent comp) throws Exception {
        // A component counts as released when release_status_list has at least one entry; a null
        // or empty list gives false.
        TCComponent[] status = comp.getReferenceListProperty("release_status_list");
        if (status == null || status.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * 获取最后一个已发布的版本，没有则返回 null
     *
     * @param targetComp
     * @return
     * @throws Exception
     */
    public static TCComponentItemRevision getLastReleaseRevison(TCComponentItem targetComp) throws Exception {
        System.out.println("Get Last Released Revision: " + targetComp);

        if (targetComp == null) {
            return null;
        }

        List<TCComponentItemRevision> releaseRevisionList = new ArrayList<>();

        // The result depends on the order of revision_list: with revisions A and B released and C
        // not, B is returned because it is the last released one in the list.
        TCComponent[] comps = targetComp.getReferenceListProperty("revision_list");
        System.out.println(">> Revisions: " + Arrays.toString(comps));
        for (TCComponent comp : comps) {
            if (isReleased(comp)) {
                releaseRevisionList.add((TCComponentItemRevision) comp);
            }
        }
        System.out.println(">> Released Revisions: " + releaseRevisionList);

        return releaseRevisionList.size() == 0 ?
                null :
                releaseRevisionList.get(releaseRevisionList.size() - 1);
    }

    public Map<String, Object> readyParamMap() {

        Map<String, Object> paramMap = new HashMap<String, Object>();
        TCPreferenceService preferenceService = session.getPreferenceService();
        String[] values = preferenceService.getStringValues("BH_CAPP_Oracle");
        if (values.length == 4) {
            String url = "jdbc:oracle:thin:@" + values[0] + ":1521/" + values[1];
            paramMap.put("url", url);
            paramMap.put("user", values[2]);
            paramMap.put("password", values[3]);
        } else {
            System.out.println("未正确获取到首选项信息！");
        }
        return paramMap;
    }

    @Override
    public void run() {
        // The progress thread starts before any work.
        ProgressBarThread thread = new ProgressBarThread("下发中", "下发中...");
        thread.start();

        InterfaceAIFComponent[] components = this.application.getTargetComponents();

        try {
            // Selections are sent one by one. A return or exception in one selection stops the
            // remaining ones, and tasks already sent for earlier selections stay in place.
            for (InterfaceAIFComponent selectComponent : components) {
                String itemID = "";
                String revID = "";
                String sql = "";
                String toTaskRevId = "";
                if (selectComponent instanceof TCComponentItem) {
                    // 处理 H8_drawing 类型的对象
                    System.out.println("当前选中对象是 H8_drawing");
                    TCComponentItem item = (TCComponentItem) selectComponent;
                    TCComponentItemRevision latestItemRevision = getLastReleaseRevison(item);
                    if (latestItemRevision == null) {
                        System.out.println("当前选中对象不存在已发布版本！无法下发···");
                        MessageBox.post("当前选中对象不存在已发布版本！无法下发···", "提示", 2);
                        // Returning here skips the final 下发成功 message, so the user sees only this
                        // prompt.
                        thread.setBool(true);
                        return;
                    }
                    revID = latestItemRevision.getProperty("item_revision_id");
                    itemID = latestItemRevision.getProperty("item_id");

                    // The task key joins item id and revision id, e.g. item D100 with revision A
                    // gives D100-A; the lookup and the update use this key as MSG.
                    toTaskRevId = itemID + "-" + revID;
                } else if (selectComponent instanceof TCComponentItemRevision) {
                    // 处理 H8_drawingRevision 类型的对象
                    System.out.println("当前选中对象是 H8_drawingRevision");
                    TCComponentItemRevision revision = (TCComponentItemRevision) selectComponent;
                    //判断对象的发布状态是否是发布的
                    String releaseDate = revision.getProperty("date_released");
                    System.out.println("===>获取到当前版本对象的发布状态：" + releaseDate);
                    // A null or empty date_released stops the send. No release status is checked
                    // here, unlike the item branch.
                    if (StrUtil.isEmpty(releaseDate)) {
                        System.out.println("当前版本未发布");
                        MessageBox.post("当前版本未发布！无法下发···", "提示", 2);
                        thread.setBool(true);
                        return;
                    }
                    revID = revision.getProperty("item_revision_id");
                    itemID = revision.getProperty("item_id");
                    toTaskRevId = itemID + "-" + revID;
                } else {
                    // Any selection that is neither an item nor a revision ends the whole run.
                    MessageBox.post("erro select!", "tip", 2);
                    thread.setBool(true);
                    return;
                }
                // The same source, user, status and start time are used for both update and
                // insert.
                String tasksource = "手动下发";
                String userName = session.getUser().getUserName();
                String userId = session.getUser().getUserId();
                String status = "未开始";

                // 获取当前时间变量
                String starttime = getCurrentTime();

                // 判断TASK表中是否已有该版本的记录
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("MSG", toTaskRevId);
                Integer result = sendRequest("getByMSG", paramMap);

                // The lookup returns -1 or -2 on failure. That stops the batch, so a failed lookup
                // never inserts a second task.
                if (result < 0) {
                    throw new Exception("向springboot发送请求失败！getByMSG");
                }
                // A positive lookup result means a task with this key already exists, so it is
                // updated; zero leads to an insert.
                if (result > 0) {
                    System.out.println("TASK表存在重复数据，更新···");
                    // 更新操作
                    Map<String, Object> paramMapU = new HashMap<>();
                    paramMapU.put("TASKSOURCE", tasksource);
                    paramMapU.put("USERNAME", userName);
                    paramMapU.put("USERID", userId);
                    paramMapU.put("STATUS", status);
                    paramMapU.put("STARTTIME", starttime);
                    paramMapU.put("MSG", toTaskRevId);

                    Integer resultU = sendRequest("updateTask", paramMapU);
                    // A failure (-1) or timeout (-2) stops the loop and ends in 下发失败.
                    if (resultU < 0) {
                        System.out.println("向springboot发送请求失败！updateTask");
                        throw new Exception("向springboot发送请求失败！updateTask");
                    }
                } else {
                    System.out.println("TASK表不存在重复数据，插入···");
                    // 插入操作
                    Map<String, Object> paramMapI = new HashMap<>();
                    paramMapI.put("TASKSOURCE", tasksource);
                    paramMapI.put("USERNAME", userName);
                    paramMapI.put("USERID", userId);
                    paramMapI.put("STATUS", status);
                    paramMapI.put("MSG", toTaskRevId);
                    paramMapI.put("STARTTIME", starttime);

                    Integer resultI = sendRequest("insertTask", paramMapI);
                    // A failed insert, like a failed update, throws so the catch below reports
                    // 下发失败.
                    if (resultI < 0) {
                        System.out.println("向springboot发送请求失败！insertTask");
                        throw new Exception("向springboot发送请求失败！insertTask");
                    }
                    System.out.println("1");
                }
                System.out.println("2");
            }
            System.out.println("deal end!");
            // This message appears only when every selection was sent without a return or
            // exception.
            MessageBox.post("下发成功", "提示", 2);
        } catch (Exception e) {
            System.out.println("===>下发失败");
            MessageBox.post("下发失败", "提示", 2);
            e.printStackTrace();
        }
        // Reached after both success and a caught failure, so the progress thread is always told
        // to finish on these paths.
        thread.setBool(true);
    }

    /**
     * 向SpringBoot程序发送请求
     *
     * @param way   接口名：insertTask、updateTask 或 getByMSG
     * @param param insertTask/updateTask: TASKSOURCE、USERNAME、USERID、MSG(itemId-revId)、STATUS、STARTTIME
     *              getByMSG: MSG
     * @return 响应体中的数字结果；失败返回 -1，超时返回 -2
     */
    private Integer sendRequest(String way, Map<String, Object> param) {
        System.out.println("开始调用方法：向SpringBoot程序发送请求···");
        Integer resultInteger = 0;
        String urlString = "http://{}/drawing/" + way;
        try {
            // 构造请求的 URL
            String url = StrUtil.format(urlString, Constants.SPRING_ADDRESS);
            System.out.println("发送请求：" + url);
            // 使用 hutool 的 HttpRequest 发送 POST 请求
            HttpResponse response = HttpRequest.post(url)
                    .header("Content-Type", "application/json") // 设置请求头
                    .body(JSONUtil.toJsonStr(param)) // 设置请求体
                    .timeout(20000) // 设置超时时间
                    .execute();

            System.out.println("调用SpringBoot执行数据库操作后的结果为：" + response.body() + "\n 请求携带信息为：" + param.toString());
            // A body that is not a plain integer throws NumberFormatException, which the generic
            // catch turns into -1.
            resultInteger = Integer.parseInt(response.body());

            // 检查响应状态码
            int statusCode = response.getStatus();
            // A status below 200 or above 300 returns -1 even when the body parsed as a number.
            if (statusCode < 200 || statusCode > 300) { // 2xx 表示成功的响应状态码
                System.out.println("响应异常: 获取信息为空!");
                return -1;
            }
            return resultInteger;
        } catch (HttpException e) {
            // Timeouts are told apart only by the exception message text: either timeout text
            // gives -2, and every other HttpException gives -1.
            if (e.getMessage().contains("Read timed out") ||
                    e.getMessage().contains("Connect timed out")) {
                System.out.println("请求超时: " + e.getMessage());
                return -2;
            } else {
                System.out.println("请求过程中发生HttpException: " + e.getMessage());
                return -1;
            }
        } catch (Exception e) {
            System.out.println("请求过程中发生异常: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 传递文件到指定目录
     *
     * @param file
     * @param savePath
     */
    public static void saveFileToFileFolder(File file, String savePath) {
        // Creates the folder if needed, empties it, then copies the file in under its own name.
        // Clearing first keeps Files.copy, called without a replace option, from failing on an
        // existing file of the same name. IOExceptions are printed, not rethrown.
        System.out.println("开始执行saveFileToFileFolder方法");

        // 创建目标文件夹
        Path saveFolderPath = Paths.get(savePath);
        try {
            Files.createDirectories(saveFolderPath);

            // 清空目标目录
            clearDirectory(saveFolderPath);

            // 将文件复制到目标路径
            Path targetFilePath = saveFolderPath.resolve(file.getName());
            Files.copy(file.toPath(), targetFilePath);
            System.out.println("文件已成功保存到: " + targetFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("保存文件时发生错误: " + e.getMessage());
        }
    }

    /**
     * 根据目录路径删除文件
     *
     * @param directory
     * @throws IOException
     */
    private static void clearDirectory(Path directory) throws IOException {
        // Only direct entries are deleted. A non-empty subdirectory makes Files.delete throw, and
        // the copy in the caller is then skipped.
        if (Files.exists(directory)) {
            File[] files = directory.toFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    Files.delete(file.toPath());
                }
            }
        }
    }

    /**
     * 获取当前时间并格式化为指定格式
     *
     * @return
     */
    private String getCurrentTime() {
        // 获取当前日期时间
        LocalDateTime now = LocalDateTime.now();

        // 格式化当前日期时间
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");
        // Uses the system default time zone, since LocalDateTime.now() takes no zone argument.
        String formattedDate = now.format(formatter);
        return formattedDate;
    }
}

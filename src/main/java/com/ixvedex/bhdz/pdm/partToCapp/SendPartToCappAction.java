/*
 * For each selected Item or ItemRevision, picks a released revision and builds an "itemId-revId"
 * key. It then records a send task for that key through an HTTP backend: getByMSG counts existing
 * tasks with the key, then updateTask is called if there are any, or insertTask otherwise.
 * sendRequest is the one HTTP call: it posts the map as JSON to /part/<name> at
 * Constants.SPRING_ADDRESS and turns the response body into an Integer, keeping -1 and -2 for
 * failures. run starts a progress thread first and calls its setBool(true) on each exit path. An
 * unreleased or unsupported selection, or any failure, stops the rest of the batch.
 */
package com.ixvedex.bhdz.pdm.partToCapp;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpException;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;

import com.ixvedex.bhdz.pdm.assets.Constants;
import com.ixvedex.bhdz.pdm.drawingToCapp.ProgressBarThread;
import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.common.actions.AbstractAIFAction;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;

import java.awt.Frame;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendPartToCappAction extends AbstractAIFAction {
    private AbstractAIFApplication application;
    /**
     * Taken once from the application in the constructor and used for the user name and ID written
     * into each task.
     */
    private TCSession session;

    protected SendPartToCappAction(AbstractAIFApplication application, Frame frame, String text) {
        super(application, frame, text);
        this.application = application;
        session = (TCSession) application.getSession();

    }

    /**
     * 获取当前时间
     *
     * @return 时间格式的字符串
     */
    private String getCurrentTime() {
        System.out.println("getCurrentTime方法开始执行");
        LocalDateTime now = LocalDateTime.now();
        // Hours, minutes and seconds are joined by hyphens rather than colons, using the client
        // machine's local clock.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");
        String formattedDate = now.format(formatter);
        return formattedDate;
    }

    /**
     * Released means release_status_list has at least one entry; a null or empty list counts as
     * unreleased.
     */
    public static boolean isReleased(TCComponent comp) throws Exception {
        TCComponent status[] = comp.getReferenceListProperty("release_status_list");
        if (status == null || status.length == 0)
            return false;
        return true;
    }

    /**
     * Returns the last entry of revision_list that isReleased accepts, or null when there is none
     * or targetComp is null. With revisions A released, B released and C unreleased, it returns B.
     * Whether that is the newest release depends on the order of revision_list.
     */
    public static TCComponentItemRevision getLastReleaseRevison(TCComponentItem targetComp) throws Exception {
        System.out.println("Get Last Released Revision: " + targetComp);
        if (targetComp == null)
            return null;
        List<TCComponentItemRevision> releaseRevisionList = new ArrayList<TCComponentItemRevision>();
        TCComponent[] comps = targetComp.getReferenceListProperty("revision_list");
        System.out.println(">> Revisions: " + Arrays.toString(comps));
        for (TCComponent comp : comps) {
            if (isReleased(comp))
                releaseRevisionList.add((TCComponentItemRevision) comp);
        }
        System.out.println(">> Released Revisions: " + releaseRevisionList);
        return releaseRevisionList.size() == 0 ? null : releaseRevisionList.get(releaseRevisionList.size() - 1);
    }

    @Override
    public void run() {
        // 弹出进度栏 -- 多线程实现
        ProgressBarThread thread = new ProgressBarThread("下发中", "下发中...");
        thread.start();
        // 获取选中对象
        InterfaceAIFComponent[] components = application.getTargetComponents();
        try {
            for (InterfaceAIFComponent selectComponent : components) {
                // 当前选中的对象
                String itemID = "";
                String revID = "";
                //声明添加到Oracle数据库的sql语言
                String sql = "";
                // 任务标识：item_id-版本号
                String toTaskRevId = "";
                if (selectComponent instanceof TCComponentItem) {
                    TCComponentItem item = (TCComponentItem) selectComponent;
                    // 判断版本是否发布版本
                    // 获取当前对象的最新发布版本
                    TCComponentItemRevision latestItemRevision = getLastReleaseRevison(item);
                    if (latestItemRevision == null) {
                        System.out.println("当前选中对象不存在已发布版本！无法下发···");
                        MessageBox.post("当前选中对象不存在已发布版本！无法下发···", "提示", 2);
                        thread.setBool(true);
                        // This return ends run for this and all later components; tasks already
                        // written for earlier components stay.
                        return;
                    }
                    revID = latestItemRevision.getProperty("item_revision_id");
                    itemID = latestItemRevision.getProperty("item_id");
                    // Item "P100" with revision "B" gives "P100-B", which every request below
                    // sends as MSG.
                    toTaskRevId = itemID + "-" + revID;
                } else if (selectComponent instanceof TCComponentItemRevision) {
                    System.out.println("当前选中对象是 H8_drawingRevision");
                    // A selected revision is sent as it is, even when a newer released revision
                    // exists.
                    TCComponentItemRevision revision = (TCComponentItemRevision) selectComponent;
                    //判断版本是否发布，发布之后方可操作
                    String releaseDate = revision.getProperty("date_released");
                    System.out.println("===>获取到当前版本对象的发布状态：" + releaseDate);
                    // Here a revision counts as released when date_released is neither null nor
                    // empty. The Item branch instead checks release_status_list.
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
                    MessageBox.post("erro select!", "tip", 2);
                    thread.setBool(true);
                    return;
                }
                /**
                 * 任务来源 — tasksource
                 */
                String tasksource = "手动下发";
                /*用户名称 — username
                 */
                String userName = session.getUser().getUserName();
                /**
                 * 用户ID — userID
                 *
                 */
                String userId = session.getUser().getUserId();
                /**
                 * 任务下发状态
                 */
                String status = "未开始";
                /**
                 * 任务开始时间
                 */
                String starttime = getCurrentTime();
                /**
                 * 先查询task表，确定当前是否存在重复数据
                 * 存在——直接更新重复的，将当前对象对应的TASK_SOURCE，任务下发的人员的信息同时更新
                 * 不存在——直接插入数据即可
                 * 调用后台接口，使用hutool中包含的方法发送post请求
                 */
                Map<String, Object> paramMap = new HashMap<>();
                // MSG is the only field used for the duplicate lookup.
                paramMap.put("MSG", toTaskRevId);
                // The result is treated as a count of tasks with this MSG. The failure codes -1
                // and -2 stop the batch, so a failed lookup never inserts a second task.
                Integer result = sendRequest("getByMSG", paramMap);
                if (result < 0) {
                    throw new Exception("向springboot发送请求失败！getByMSG");
                }
                // Any count above zero, including more than one, takes the update path; which rows
                // match MSG is left to the service.
                if (result > 0) {
                    System.out.println("TASK表存在重复数据，更新···");
                    //存在重复元素，调用更新方法
                    Map<String, Object> paramMapU = new HashMap<>();
                    paramMapU.put("TASKSOURCE", tasksource);
                    paramMapU.put("USERNAME", userName);
                    paramMapU.put("USERID", userId);
                    paramMapU.put("STATUS", status);
                    // Status goes back to 未开始 and the start time to now, so sending again restarts
                    // an existing task.
                    paramMapU.put("STARTTIME", starttime);
                    paramMapU.put("MSG", toTaskRevId);
                    Integer resultU = sendRequest("updateTask", paramMapU);
                    //对返回值处理
                    if (resultU < 0) {
                        System.out.println("向springboot发送请求失败！updateTask");
                        throw new Exception("向springboot发送请求失败！updateTask");
                    }
                } else {
                    //不存在重复数据，调用插入方法
                    System.out.println("TASK表不存在重复数据，插入···");
                    Map<String, Object> paramMapI = new HashMap<>();
                    paramMapI.put("TASKSOURCE", tasksource);
                    paramMapI.put("USERNAME", userName);
                    paramMapI.put("USERID", userId);
                    paramMapI.put("STATUS", status);
                    paramMapI.put("MSG", toTaskRevId);
                    paramMapI.put("STARTTIME", starttime);
                    // The insert carries the same six fields as the update.
                    Integer resultI = sendRequest("insertTask", paramMapI);
                    //对返回值处理
                    if (resultI < 0) {
                        System.out.println("向springboot发送请求失败！insertTask");
                        throw new Exception("向springboot发送请求失败！insertTask");
                    }
                    System.out.println("1");
                }
                System.out.println("2");
            }

            System.out.println("deal end!");
        } catch (Exception e) {
            System.out.println("===>下发失败");
            MessageBox.post("下发失败", "提示", 2);
            e.printStackTrace();
            thread.setBool(true);
            return;
        }
        // A -1 or -2 result is thrown above and ends in 下发失败 instead.
        MessageBox.post("下发成功", "提示", 2);
        // 进度条状态设置
        thread.setBool(true);
    }

    /**
     * 通用请求发送方法 —— 以post方式调用后台接口，返回接口响应的数值
     *
     * @param way 需要调用的接口名，拼接在 /part/ 之后
     * @return Integer 接口返回的数值；-1：请求失败；-2：请求超时
     */
    private Integer sendRequest(String way, Map<String, Object> param) {
        System.out.println("开始调用方法：向SpringBoot程序发送请求···");
        // 请求地址为 /part/way
        Integer resultInteger = 0;
        String urlString = "http://{}/part/".concat(way);
        try {
            String url = StrUtil.format(urlString, Constants.SPRING_ADDRESS);
            System.out.println(url);
            // 调用SpringBoot程序
            HttpResponse response = HttpRequest.post(url).header("Content-Type", "application/json")
                    .body(JSONUtil.toJsonStr(param))
                    .timeout(20000)
                    .execute();
            System.out.println("调用SpringBoot执行数据库操作后的结果为：" + response.body()
                    + "\n 请求携带信息为：" + param.toString());
            // The body is parsed before the status is checked, so it must be a plain integer such
            // as "1". Any other body throws NumberFormatException, which the last catch turns into
            // -1, even on a 2xx status.
            resultInteger = Integer.parseInt(response.body());
            int statusCode = response.getStatus();
            // Accepts 200 through 300 inclusive; any other status returns -1 whatever the body
            // held.
            if (statusCode >= 200 && statusCode <= 300) {
                return resultInteger;
            } else {
                System.out.println("响应异常: 获取信息为空!");
                return -1;
            }
        } catch (HttpException e) {
            // The 20000 ms timeout set above is recognised only by this message text. Read and
            // connect timeouts give -2; other HTTP errors give -1.
            if (e.getMessage().contains("Read timed out") || e.getMessage().contains("Connect timed out")) {
                System.out.println("请求超时: " + e.getMessage());
                return -2;
            } else {
                System.out.println("请求过程中发生HttpException: " + e.getMessage());
                return -1;
            }
        } catch (Exception e) {
            // 处理其他异常情况
            System.out.println("请求过程中发生异常: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }

    }


}

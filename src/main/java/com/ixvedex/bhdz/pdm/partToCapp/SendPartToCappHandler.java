/*
 * Checks the current selection and then runs SendPartToCappAction on a new thread. Each selected
 * component must be an Item, or an ItemRevision whose Item, with object_type H8_wuliao. The first
 * one that fails posts a prompt and returns before anything is sent. execute does not wait for the
 * thread, so results reach the user only through the action's own message boxes.
 */
package com.ixvedex.bhdz.pdm.partToCapp;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.aifrcp.AIFUtility;
import com.teamcenter.rac.kernel.TCComponentItem;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.util.MessageBox;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SendPartToCappHandler extends AbstractHandler {

    /*
     * 判断当前选中对象是否是物料对象，只有选中的Item（或版本所属的Item）类型是H8_wuliao时方可执行命令
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // 获取应用程序对象
        AbstractAIFApplication app = AIFUtility.getCurrentApplication();
        // 获取选中对象集合
        InterfaceAIFComponent[] components = app.getTargetComponents();
        try {
            // A null or empty selection skips the check and still starts the action.
            if (null != components && components.length > 0) {
                for (InterfaceAIFComponent component : components) {
                    String componentType = ""; //判断对象是Item还是ItemRevision
                    TCComponentItem item;
                    if (component instanceof TCComponentItemRevision) {
                        TCComponentItemRevision rev = (TCComponentItemRevision) component;
                        // A revision is judged by the type of the Item that owns it.
                        item = rev.getItem();
                        componentType = "rev";
                    } else if (component instanceof TCComponentItem) {
                        item = (TCComponentItem) component;
                        componentType = "item";
                    } else {
                        MessageBox.post("请选择物料对象", "提示", 2);
                        return null;
                    }
                    // 判断对象是否是 H8_wuliao
                    String typeString = item.getStringProperty("object_type");
                    System.out.println("当前选中对象的item类型==" + typeString);
                    // The comparison is exact and case-sensitive, and one non-matching component
                    // rejects the whole selection.
                    if (!typeString.equals("H8_wuliao")) {
                        MessageBox.post("请选择物料对象", "提示", 2);
                        return null;
                    }
                }
            }
            System.out.println("》》》调用进度弹窗");
            System.out.println("》》》即将开始下发");
            // 创建一个 SendPartToCappAction 的实例
            SendPartToCappAction ac = new SendPartToCappAction(app, null, null);
            // 创建线程对象
            Thread thread = new Thread(ac);
            // 启动线程
            thread.start();
            // Printed right after the thread starts, so it appears while the send may still be
            // running.
            System.out.println("》》》下发完成，即将关闭进度弹窗");
        } catch (TCException e) {
            // A TCException from getItem or the type read is only printed; no thread has started
            // then, and execute still returns null.
            e.printStackTrace();
        }
        return null;
    }

}

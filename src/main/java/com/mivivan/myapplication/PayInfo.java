/*
 * A plain holder for one purchase: the game's product and role fields plus the user's login
 * values, filled through setters and read back through getters. serverName, roleName and roleLevel
 * have setters but no getters, so they show up only in toString. No field is checked, so any
 * string left unset stays null and any number left unset stays 0.
 */
package com.mivivan.myapplication;

/**
 * One purchase as the game asks for it, completed with the order id from CpOrder.
 */
public class PayInfo {
    private String userId;
    private int amount;
    private int moduleType;
    private String productId;
    private String productName;
    private String productInfo;
    private int serverId;
    private String serverName;
    private String roleName;
    private int roleLevel;
    private String roleId;
    private String gameToken;
    private String loginTime;
    private String cpOrderId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getModuleType() { return moduleType; }
    public void setModuleType(int moduleType) { this.moduleType = moduleType; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductInfo() { return productInfo; }
    public void setProductInfo(String productInfo) { this.productInfo = productInfo; }
    public int getServerId() { return serverId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getGameToken() { return gameToken; }
    public void setGameToken(String gameToken) { this.gameToken = gameToken; }
    public String getLoginTime() { return loginTime; }
    public void setLoginTime(String loginTime) { this.loginTime = loginTime; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }

    @Override
    public String toString() {
        // productInfo, gameToken and loginTime are left out of this text, so a logged PayInfo
        // never shows the token.
        return "PayInfo{userId=" + userId + ", amount=" + amount + ", moduleType=" + moduleType
                + ", productId=" + productId + ", productName=" + productName + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", cpOrderId=" + cpOrderId + "}";
    }
}

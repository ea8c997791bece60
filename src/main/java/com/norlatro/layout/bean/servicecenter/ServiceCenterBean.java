/*
 * Describes how support is offered. serviceType picks the channel and serviceTypeDesc carries its
 * target. faqInfoList holds FAQ categories, and each category has a type name and a list of
 * question-and-answer pairs. All three levels implement Serializable, so the whole tree can be
 * serialized together.
 */
package com.norlatro.layout.bean.servicecenter;

import java.io.Serializable;
import java.util.List;

/**
 * 客服配置。serviceType："0" 问题列表，"1" 网页客服，"2" 邮箱客服，"3" 扫码客服；serviceTypeDesc 为对应的地址/邮箱
 */
public class ServiceCenterBean implements Serializable {
    /**
     * The type is kept as a String, so comparisons must use string codes such as "0", not ints.
     */
    private String serviceType;
    private String serviceTypeDesc;
    private List<FaqInfo> faqInfoList;

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeDesc() {
        return serviceTypeDesc;
    }

    public List<FaqInfo> getFaqInfoList() {
        return faqInfoList;
    }

    /** 常见问题的分类 */
    public static class FaqInfo implements Serializable {
        private String typeName;
        private List<ProblemInfo> problemList;

        public String getTypeName() {
            return typeName;
        }

        public List<ProblemInfo> getProblemList() {
            return problemList;
        }
    }

    /** 常见问题：问题与解答 */
    public static class ProblemInfo implements Serializable {
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}

package com.renvalin.fateyandroid.custom.model;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseData;

import java.io.Serializable;

/**
 * Mission.
 */
public class Mission extends ResponseData implements Serializable {
    /**
     * Mission id.
     */
    @SerializedName("mission_id")
    private Long missionId;

    /**
     * Need condition id.
     */
    @SerializedName("need_condition_id")
    private Long needConditionId;

    /**
     * Category.
     */
    @SerializedName("category")
    private String category;

    /**
     * Title.
     */
    @SerializedName("title")
    private String title;

    /**
     * Body.
     */
    @SerializedName("body")
    private String body;

    /**
     * Hint.
     */
    @SerializedName("hint")
    private String hint;

    /**
     * Mission item id.
     */
    @SerializedName("mission_item_id")
    private Long missionItemId;

    /**
     * CNT.
     */
    @SerializedName("cnt")
    private Integer cnt;

    /**
     * Point.
     */
    @SerializedName("point")
    private Integer point;

    /**
     * Status.
     */
    @SerializedName("status")
    private Integer status;

    /**
     * Result.
     */
    @SerializedName("result")
    private Boolean result;

    /**
     * Result cnt.
     */
    @SerializedName("resultcnt")
    private Integer resultCnt;

    /**
     * Link.
     */
    @SerializedName("link")
    private String link;

    /**
     * No point get.
     */
    @SerializedName("nopointget")
    protected Boolean noPointGet;

    /**
     * Mission id getter.
     *
     * @return Mission id.
     */
    public Long getMissionId() {
        // Every field is boxed, so any getter returns null when its JSON field is absent. Check
        // for null before unboxing.
        return this.missionId;
    }

    /**
     * Need condition id getter.
     *
     * @return Need condition id.
     */
    public Long getNeedConditionId() {
        return this.needConditionId;
    }

    /**
     * Category getter.
     *
     * @return Category.
     */
    public String getCategory() {
        return this.category;
    }

    /**
     * Title getter.
     *
     * @return Title.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Body getter.
     *
     * @return Body.
     */
    public String getBody() {
        return this.body;
    }

    /**
     * Hint getter.
     *
     * @return Hint.
     */
    public String getHint() {
        return this.hint;
    }

    /**
     * Mission item id getter.
     *
     * @return Mission item id.
     */
    public Long getMissionItemId() {
        return this.missionItemId;
    }

    /**
     * CNT getter.
     *
     * @return CNT.
     */
    public Integer getCnt() {
        // Returns null when cnt is absent; do not unbox it blindly.
        return this.cnt;
    }

    /**
     * Point getter.
     *
     * @return Point.
     */
    public Integer getPoint() {
        // Returns null when point is absent; do not unbox it blindly.
        return this.point;
    }

    /**
     * Status getter.
     *
     * @return Status.
     */
    public Integer getStatus() {
        return this.status;
    }

    /**
     * Result getter.
     *
     * @return result.
     */
    public Boolean getResult() {
        // Returns null when result is absent, which is distinct from false.
        return this.result;
    }

    /**
     * Result cnt getter.
     *
     * @return ResultCnt.
     */
    public Integer getResultCnt() {
        // Returns null when resultcnt is absent; check for null before comparing with cnt.
        return this.resultCnt;
    }

    /**
     * Link getter.
     *
     * @return Link.
     */
    public String getLink() {
        return this.link;
    }


    /**
     * The only field with a setter. It is null when nopointget is absent.
     */
    public Boolean getNoPointGet() {
        return noPointGet;
    }

    public void setNoPointGet(Boolean noPointGet) {
        this.noPointGet = noPointGet;
    }
}

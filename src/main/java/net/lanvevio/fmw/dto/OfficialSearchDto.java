package net.lanvevio.fmw.dto;

import java.io.Serializable;

/**
 * 定型検索エンティティ<br/>
 *
 */
public class OfficialSearchDto implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized search conditions loadable after compatible field
   * changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * version, name, uid and created have no setters in this class, so they stay null unless
   * assigned some other way. toString prints version as "ver".
   */
  private Integer version;
  private String sortKey;
  private String officialSearchId;
  private String uid;
  private Boolean deleted;
  /**
   * service is saved to and read from the sv column by SearchHistoryDbHelper.
   */
  private String service;
  private String name;
  private String kws;
  private String kwes;
  private Integer pmin;
  private Integer pmax;
  /**
   * freeShipping is an Integer flag stored in an INTEGER column. Null means no value was saved.
   */
  private Integer freeShipping;
  /**
   * itemStatuses is kept as a single String and stored as TEXT without being parsed.
   */
  private String itemStatuses;
  private Integer salesStatus;
  private Long created;
  private Integer page;
  private Integer start;

  /**
   * id is the local history row id set by loadHistory. deleteHistory takes it, and saveHistory
   * ignores it.
   */
  private Integer id;
  /**
   * seq, sortKey, page and start are not persisted by SearchHistoryDbHelper, so they are
   * lost on a save and load.
   */
  private Integer seq;


  /**
   * seqを設定します。<br/>
   *
   * @param seq seq
   */
  public void setSeq(final Integer seq) {
    this.seq = seq;
  }


  /**
   * serviceを設定します。<br/>
   *
   * @param service service
   */
  public void setService(final String service) {
    this.service = service;
  }


  /**
   * sortKeyを設定します。<br/>
   *
   * @param sortKey sortKey
   */
  public void setSortKey(final String sortKey) {
    this.sortKey = sortKey;
  }


  /**
   * startを設定します。<br/>
   *
   * @param start start
   */
  public void setStart(final Integer start) {
    this.start = start;
  }


  /**
   * idを設定します。<br/>
   *
   * @param id id
   */
  public void setId(final Integer id) {
    this.id = id;
  }


  /**
   * deletedの値を返します。<br/>
   *
   * @return deleted
   */
  public Boolean getDeleted() {
    return deleted;
  }


  /**
   * freeShippingの値を返します。<br/>
   *
   * @return freeShipping
   */
  public Integer getFreeShipping() {
    return freeShipping;
  }


  /**
   * itemStatusesの値を返します。<br/>
   *
   * @return itemStatuses
   */
  public String getItemStatuses() {
    return itemStatuses;
  }


  /**
   * kwesの値を返します。<br/>
   *
   * @return kwes
   */
  public String getKwes() {
    return kwes;
  }


  /**
   * kwsの値を返します。<br/>
   *
   * @return kws
   */
  public String getKws() {
    return kws;
  }


  /**
   * officialSearchIdの値を返します。<br/>
   *
   * @return officialSearchId
   */
  public String getOfficialSearchId() {
    return officialSearchId;
  }


  /**
   * pageの値を返します。<br/>
   *
   * @return page
   */
  public Integer getPage() {
    return page;
  }


  /**
   * pmaxの値を返します。<br/>
   *
   * @return pmax
   */
  public Integer getPmax() {
    return pmax;
  }


  /**
   * pminの値を返します。<br/>
   *
   * @return pmin
   */
  public Integer getPmin() {
    return pmin;
  }


  /**
   * salesStatusの値を返します。<br/>
   *
   * @return salesStatus
   */
  public Integer getSalesStatus() {
    return salesStatus;
  }


  /**
   * seqを返します。<br/>
   *
   * @return the seq
   */
  public Integer getSeq() {
    return this.seq;
  }


  /**
   * serviceの値を返します。<br/>
   *
   * @return service
   */
  public String getService() {
    return service;
  }


  /**
   * sortKeyの値を返します。<br/>
   *
   * @return sortKey
   */
  public String getSortKey() {
    return sortKey;
  }


  /**
   * startの値を返します。<br/>
   *
   * @return start
   */
  public Integer getStart() {
    return start;
  }


  /**
   * idの値を返します。<br/>
   *
   * @return id
   */
  public Integer getId() {
    return this.id;
  }


  /**
   * deletedを設定します。<br/>
   *
   * @param deleted deleted
   */
  public void setDeleted(final Boolean deleted) {
    this.deleted = deleted;
  }


  /**
   * freeShippingを設定します。<br/>
   *
   * @param freeShipping freeShipping
   */
  public void setFreeShipping(final Integer freeShipping) {
    this.freeShipping = freeShipping;
  }


  /**
   * itemStatusesを設定します。<br/>
   *
   * @param itemStatuses itemStatuses
   */
  public void setItemStatuses(final String itemStatuses) {
    this.itemStatuses = itemStatuses;
  }


  /**
   * kwesを設定します。<br/>
   *
   * @param kwes kwes
   */
  public void setKwes(final String kwes) {
    this.kwes = kwes;
  }


  @Override
  public String toString() {
    // toString leaves out id, sortKey, page and start.
    return "OfficialSearchDto{" + "ver=" + this.version + ", officialSearchId=" + this.officialSearchId + ", uid="
        + this.uid + ", seq=" + this.seq + ", deleted=" + this.deleted + ", service=" + this.service + ", name="
        + this.name + ", kws=" + this.kws + ", kwes=" + this.kwes + ", pmin=" + this.pmin + ", pmax=" + this.pmax
        + ", freeShipping=" + this.freeShipping + ", itemStatuses=" + this.itemStatuses + ", salesStatus="
        + this.salesStatus + ", created=" + this.created + '}';
  }


  /**
   * kwsを設定します。<br/>
   *
   * @param kws kws
   */
  public void setKws(final String kws) {
    this.kws = kws;
  }


  /**
   * officialSearchIdを設定します。<br/>
   *
   * @param officialSearchId officialSearchId
   */
  public void setOfficialSearchId(final String officialSearchId) {
    this.officialSearchId = officialSearchId;
  }


  /**
   * pageを設定します。<br/>
   *
   * @param page page
   */
  public void setPage(final Integer page) {
    this.page = page;
  }


  /**
   * pmaxを設定します。<br/>
   *
   * @param pmax pmax
   */
  public void setPmax(final Integer pmax) {
    this.pmax = pmax;
  }


  /**
   * pminを設定します。<br/>
   *
   * @param pmin pmin
   */
  public void setPmin(final Integer pmin) {
    this.pmin = pmin;
  }


  /**
   * salesStatusを設定します。<br/>
   *
   * @param salesStatus salesStatus
   */
  public void setSalesStatus(final Integer salesStatus) {
    this.salesStatus = salesStatus;
  }
}

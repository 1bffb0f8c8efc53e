/*
 * Holds one row of a budget plan: a tag, its planned and realised amounts, and the ids and date
 * that tie it to a budget list and a user. It is a mutable bean with no validation; the activity
 * builds new rows from a tag name with a planned price of 0 and sets the planned price later.
 */
package com.bellebex.kwitki.budgets;

/**
 * Budget List Position - reprezentuje pozycje w liscie budzetow
 */
public class BLPosition {
    /**
     * Numeric fields default to 0 and strings to null when a constructor leaves them unset.
     */
    private long id;
    private long budgetListId;
    private long tagId;
    private long userId;
    /**
     * The activity sends this name to the server to identify a position it deletes.
     */
    private String tagName;
    private double plannedPrice;
    private double realisationPrice;
    private String budgetListDate;
    public BLPosition(){}
    public BLPosition(String tagName, double plannedPrice){
        this.tagName = tagName;
        this.plannedPrice = plannedPrice;
    }

    /**
     * The realised amount is set only here or through its setter.
     */
    public BLPosition(String tagName, double plannedPrice, double realisationPrice){
        this.tagName = tagName;
        this.plannedPrice = plannedPrice;
        this.realisationPrice = realisationPrice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBudgetListId() {
        return budgetListId;
    }

    public void setBudgetListId(long budgetListId) {
        this.budgetListId = budgetListId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public double getPlannedPrice() {
        return plannedPrice;
    }

    public void setPlannedPrice(double plannedPrice) {
        this.plannedPrice = plannedPrice;
    }

    public double getRealisationPrice() {
        return realisationPrice;
    }

    public void setRealisationPrice(double realisationPrice) {
        this.realisationPrice = realisationPrice;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBudgetListDate() {
        return budgetListDate;
    }

    public void setBudgetListDate(String budgetListDate) {
        this.budgetListDate = budgetListDate;
    }
}

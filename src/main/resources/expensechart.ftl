<#setting c_format="JavaScript">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<script>${chartscript}</script>
</head>
<body>
<h2>Spending on ${accountname?html}</h2>
<#list datasets as dataset>
<p>${dataset.label?html}: ${dataset.startDate} to ${dataset.endDate}</p>
</#list>
<canvas id="chart"></canvas>
<script>
new Chart(document.getElementById('chart'), {
    type: 'bar',
    data: {
        labels: [<#list chartlabels as label>'${label?js_string}'<#sep>, </#list>],
        datasets: [<#list datasets as dataset>{
            label: '${dataset.label?js_string}',
            backgroundColor: 'rgba(${dataset.chartColor}, 0.6)',
            borderColor: 'rgba(${dataset.chartColor}, 1)',
            borderWidth: 1,
            data: [<#list dataset.expenses as expense>${expense?c}<#sep>, </#list>]
        }<#sep>, </#list>]
    },
    options: {scales: {yAxes: [{ticks: {beginAtZero: true}}]}}
});
</script>
</body>
</html>
